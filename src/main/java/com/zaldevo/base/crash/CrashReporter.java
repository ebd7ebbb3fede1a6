package com.zaldevo.base.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.CourseItem;
import com.zaldevo.imooc.logic.service.CrashReportSender;
import com.zaldevo.imooc.logic.service.ResultCallback;

import java.util.List;

/**
 * Sends a crash's stack trace to the server (CrashReportSender) with the app and device it
 * happened on; flag is the stored login flag of the user at the time.
 */
public class CrashReporter {

	private static final String TAG = "CrashReporter";

	public static void report(String stackTrace, int flag, Context context) {
		CourseItem item = new CourseItem();
		item.setDevice(Build.DEVICE);
		item.setDeviceInfo(Build.MODEL + "\n" + Build.VERSION.SDK_INT + "\nflag: " + flag);
		item.setStackTrace(stackTrace);
		// The first line of the trace is the exception and its message.
		int end = stackTrace.indexOf('\n');
		item.setErrorMessage(end < 0 ? stackTrace : stackTrace.substring(0, end));
		item.setPackageName(context.getPackageName());
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			item.setVersionName(info.versionName);
		} catch (Exception e) {
			item.setVersionName("not set");
		}
		new CrashReportSender().send(item, new ResultCallback() {
			@Override
			public void onResult(ApiResult2 result, List list) {
				Logger.debug(TAG, "crash report: " + result.getMessage());
			}
		}, context);
	}
}
