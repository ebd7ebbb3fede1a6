// Stand-in for the Testin crash agent's crash helpers: builds records and saves them to the local cache, nothing is sent anywhere.
package com.testin.agent.util;

import org.json.JSONObject;

import android.content.Context;

import com.testin.agent.data.CrashInfo;
import com.testin.agent.data.ReportCache;

public class CrashUtil {
	public static CrashInfo create(Context context, int crashType, int type, String title, String message, String detail) {
		return new CrashInfo(crashType, type, title, message, detail, CommonUtil.getTime());
	}

	/** Keeps the record in the local report cache. */
	public static void save(Context context, CrashInfo info) {
		if (context == null || info == null) {
			return;
		}
		new ReportCache(context).add(info.toJson());
	}

	public static JSONObject toSubmitData(CrashInfo info) {
		return info == null ? new JSONObject() : info.toJson();
	}

	public static JSONObject toExceptionData(CrashInfo info) {
		return info == null ? new JSONObject() : info.toJson();
	}
}
