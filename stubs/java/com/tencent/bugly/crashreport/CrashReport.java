// Stand-in for the Bugly crash SDK's entry point: plain, it only logs and nothing is sent anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
	private static String appId;

	/** Remembers the app id; isDebug turns Bugly's console logging on or off. */
	public static void initCrashReport(Context context, String id, boolean isDebug) {
		appId = id;
		com.tencent.bugly.e.c = isDebug;
		Log.i("CrashReport", "crash report stand-in initialised, app id " + id);
	}
}
