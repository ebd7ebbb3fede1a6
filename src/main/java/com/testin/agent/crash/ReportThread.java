/*
 * Sends one crash report in the background. run builds a CrashInfo from the constructor's values
 * and, depending on the configured report policy, either sends it through the owning handler or
 * only saves it locally. In both branches owner.reported ends up set, so sendAndWait stops
 * waiting.
 */
package com.testin.agent.crash;

import com.testin.agent.data.CrashInfo;
import com.testin.agent.util.ConfigUtil;
import com.testin.agent.util.CrashUtil;

/**
 * 发送崩溃信息线程
 */
class ReportThread extends Thread {
	final CrashHandler owner;
	private final int code;
	private final String message;
	private final String detail;
	
	ReportThread(CrashHandler handler, int type, String msg, String detailInfo) {
		owner = handler;
		code = type;
		message = msg;
		detail = detailInfo;
	}
	
	@Override
	public void run() {
		CrashInfo crashinfo = CrashUtil.create(owner.context, code, 10, "", message, detail);
		switch (ConfigUtil.getReportPolicy(owner.context)) {
		case 0: // 立即发送
			owner.reportCrash(crashinfo);
			break;
		case 1: // 仅保存到本地
			try {
				CrashUtil.save(owner.context, crashinfo);
			} catch (Exception e) {
				CrashHandler.reportException(e);
			} finally {
				owner.reported = true;
			}
			break;
		}

		// No Runnable was given, so Thread.run does nothing here.
		super.run();
	}
}
