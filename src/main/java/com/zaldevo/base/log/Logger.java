/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null"
 * instead of failing.
 */
package com.zaldevo.base.log;

import android.util.Log;

/**
 * 日志输出，enabled 为 false 时只输出错误
 */
public class Logger {

	public static boolean enabled = true;

	public static void debug(String tag, String msg) {
		if (enabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void info(String tag, String msg) {
		if (enabled) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
