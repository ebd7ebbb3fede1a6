/*
 * Static helpers that describe the running app and device, each reading fresh values through the
 * context from MoocApplication.getAppContext(), via PackageManager, TelephonyManager,
 * ActivityManager or android.os.Build. The version and package getters all go through
 * getPackageInfo, and toString joins the getters into one labelled string.
 */
package com.jalnorio.app.misc;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.util.List;

public class DeviceInfo {
	
	/**
	 * Looks up this app's own package with flags 0. On NameNotFoundException it prints the trace
	 * and returns null, and the version and package getters read fields from the result without
	 * checking it.
	 */
	public static PackageInfo getPackageInfo() {
		PackageManager pm = MoocApplication.getAppContext().getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(MoocApplication.getAppContext().getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}

	public static TelephonyManager getTelephonyManager() {
		return ((TelephonyManager) MoocApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE));
	}

	public static String getVersionName() {
		return getPackageInfo().versionName;
	}

	public static String getVersionCode() {
		return String.valueOf(getPackageInfo().versionCode);
	}

	public static String getPackageName() {
		return getPackageInfo().packageName;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission and throws
	 * SecurityException without it.
	 */
	public static String getDeviceId() {
		return getTelephonyManager().getDeviceId();
	}

	public static String getAppName() {
		PackageManager pm = MoocApplication.getAppContext().getPackageManager();
		return pm.getApplicationLabel(MoocApplication.getAppContext().getApplicationInfo())
				.toString();
	}

	/**
	 * Finds the running process whose name equals the package name, which is the app's default
	 * process, and reports whether its importance is IMPORTANCE_FOREGROUND. If no process matches,
	 * the result is false.
	 */
	public static boolean isAppForeground() {
		ActivityManager am = (ActivityManager) MoocApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);

        List<RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
        for (RunningAppProcessInfo info : infoList) {
            if (info.processName.equals(MoocApplication.getAppContext().getPackageName())) {
                return info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
	}
	
	@Override
	public String toString() {
		// Every getter is static, so the text does not depend on the instance; each value is
		// wrapped in braces after its label.
		return "{设备名称:" + getModel() + "}" + "{系统版本:" + getOsVersion() + "}"
				+ "{设备号:" + getDeviceId() + "}" + "{App应用名称:" + getAppName() + "}"
				+ "{App应用版本:" + getVersionName() + "}" + "{App versionCode:" + getVersionCode()
				+ "}" + "{App packageName:" + getPackageName() + "}";
	}


}
