// Stand-in for a debug-build monitor library: plain, install only logs, nothing is sent anywhere.
package com.debug.monitor;

import java.util.List;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

public class DebugMonitor {
	private static final String PROCESS_SUFFIX = ":debugmonitor";
	private static boolean installed;

	/** Whether the current process is the monitor's own (":debugmonitor") process. */
	public static boolean isInMonitorProcess(Context context) {
		if (context == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
		if (list == null) {
			return false;
		}
		int pid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : list) {
			if (info.pid == pid) {
				return info.processName != null && info.processName.endsWith(PROCESS_SUFFIX);
			}
		}
		return false;
	}

	public static void install(Context context) {
		if (!installed) {
			installed = true;
			Log.i("DebugMonitor", "debug monitor stand-in installed");
		}
	}
}
