// Stand-in for the Testin crash agent's background exception reporter: saves the record to the local cache, nothing is sent anywhere.
package com.testin.agent.crash;

import com.testin.agent.data.CrashInfo;
import com.testin.agent.util.CrashUtil;

class AsyncReportThread extends Thread {
	private final CrashHandler owner;
	private final int code;
	private final String message;
	private final String detail;

	AsyncReportThread(CrashHandler handler, int type, String msg, String detailInfo) {
		owner = handler;
		code = type;
		message = msg;
		detail = detailInfo;
	}

	@Override
	public void run() {
		try {
			CrashInfo info = CrashUtil.create(owner.context, code, 11, "", message, detail);
			CrashUtil.save(owner.context, info);
		} catch (Exception e) {
			CrashHandler.reportException(e);
		} finally {
			owner.exceptionReported = true;
		}
	}
}
