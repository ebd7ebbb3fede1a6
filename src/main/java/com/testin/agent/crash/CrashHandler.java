/*
 * Handles uncaught exceptions and reports the crash before the process dies. uncaughtException
 * calls sendAndWait, which starts a ReportThread and polls the volatile reported flag until
 * reportCrash or the thread sets it. It then passes the throwable to whichever handler was the
 * default when the singleton was built. reportCrash sends the new crash together with one pending
 * cached report, or stores the crash locally when offline or when sending fails.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.base.AgentLog;
import com.testin.agent.data.CrashInfo;
import com.testin.agent.data.ReportCache;
import com.testin.agent.model.ReportItem;
import com.testin.agent.util.CommonUtil;
import com.testin.agent.util.ConfigUtil;
import com.testin.agent.util.CrashUtil;
import com.testin.agent.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	Context context;
	
	volatile boolean reported = false; // 是否已执行发送崩溃操作
	boolean exceptionReported = false; // 是否已执行发送异常信息操作
	
	private CrashHandler(Context ctx) {
		context = ctx;
		
		init();
	}
	
	/**
	 * Lazily creates one instance; later calls return it and ignore their argument.
	 */
	public static CrashHandler getInstance(Context ctx) {
		if (instance == null) {
			instance = new CrashHandler(ctx);
		}
		return instance;
	}
	
	private void init() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	void reportCrash(CrashInfo crashinfo) {
		JSONArray infoArray = new JSONArray();
		
		ReportItem curCrashGroup = new ReportItem();
		ReportCache crashCache = new ReportCache(context);
		
		// One pending report from the cache is sent along with the new one and is marked sent or
		// failed together with it.
		ReportItem prevCrashGroup = crashCache.loadPending();
		if (!NetUtil.isNetworkAvailable(context)) {
			CrashUtil.save(context, crashinfo);
			AgentLog.info("TesetinCrashHandler", "Current network is disconnected or disabled");
			reported = true;
		} else {
			// Parses getType as an Integer: 10 sends action "submit" and 11 sends "exception";
			// other values leave the item's action and data unset.
			switch (Integer.valueOf(crashinfo.getType())) {
			case 10:
				curCrashGroup.setAction("submit");
				curCrashGroup.setData(CrashUtil.toSubmitData(crashinfo));
				break;
			case 11:
				curCrashGroup.setAction("exception");
				curCrashGroup.setData(CrashUtil.toExceptionData(crashinfo));
				break;
			}
			
			infoArray.put(curCrashGroup.toJson());
			if (prevCrashGroup != null) {
				infoArray.put(prevCrashGroup.toJson());
			}
			
			try {
				CommonUtil.refreshTime((Long) null);
				int connTimeout = ConfigUtil.getTimeout(context);
				String response = CrashSender.send(NetUtil.getUrl("/cpi/crash"), infoArray.toString(), "submore", connTimeout);
				if (!TextUtils.isEmpty(response)) {
					JSONObject resObj = new JSONObject(response);
					// An "en" of 0 counts as success. Any other value saves the crash locally and
					// marks the pending report failed.
					switch (resObj.getInt("en")) {
					case 0: // 发送成功
						if (prevCrashGroup != null) {
							crashCache.markSent(-1);
						}
						break;
					default: // 发送失败
						CrashUtil.save(context, crashinfo);
						if (prevCrashGroup != null) {
							crashCache.markFailed(-1);
						}
						break;
					}
				} else { // 保存未发送的崩溃信息
					CrashUtil.save(context, crashinfo);
				}
			} catch (Exception e) {
				CrashUtil.save(context, crashinfo);
				
				reportException(e);
			} finally {
				// Set on every outcome of the online path, as the offline branch also does, so
				// that sendAndWait's loop ends.
				reported = true;
			}
		}
	}
	
	/**
	 * Static, so it works without a context. The stack trace goes out as {"et": trace} with a
	 * 30000 ms timeout, and failures here are only logged.
	 */
	public static void reportException(Exception ex) {
		try {
			JSONObject exceptJson = new JSONObject();
			String exceptionInfo = CommonUtil.getStackTrace(ex);
			exceptJson.put("et", exceptionInfo);
			String coatGen = exceptJson.toString();
			CrashSender.send(NetUtil.getUrl("/cpi/crash"), coatGen, "sdkcatch", 30000);
		} catch (Exception e) {
			AgentLog.error("TesetinCrashHandler", "Exception: " + e.toString());
		}
	}
	
	/**
	 * 同步发送崩溃信息、异常信息
	 */
	public void sendAndWait(int crashType, String msg, String detailInfo) {
		if (context == null) {
			reportException(new Exception("mContext is null"));
		} else {
			CommonUtil.refreshTime((Long) null);
			ReportThread report = new ReportThread(this, crashType, msg, detailInfo);
			// Blocks the caller, checking the flag every millisecond. Nothing here clears
			// reported, so after the first report later calls stop waiting at once.
			report.start();
			// 等待发送线程结束
			while (!reported) {
				try {
					Thread.sleep(1);
				} catch (Exception e) {
					reportException(e);
				}
			}
		}
	}
	
	/**
	 * 异步发送崩溃、异常信息等
	 */
	public void sendAsync(int crashType, String msg, String detailInfo) {
		if (context == null) {
			return;
		}
		
		// 仅发送1次 
		if (exceptionReported) {
			AgentLog.error("TesetinCrashHandler", "Exception info is reported");
			return;
		}
		
		CommonUtil.refreshTime((Long) null);
		// 开启线程，发送异常信息
		AsyncReportThread report = new AsyncReportThread(this, crashType, msg, detailInfo);
		report.start();
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A crash after a report has already gone out kills the process directly instead of
		// reaching the default handler.
		if (reported) {
			AgentLog.error("TesetinCrashHandler", "Crash info is reported");
			
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			sendAndWait(0, CommonUtil.getStackTrace(ex), "");
			
			defaultHandler.uncaughtException(thread, ex);
		}
	}

}
