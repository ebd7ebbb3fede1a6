// Stand-in for the Bugly crash SDK's user-id holder: plain, the id is kept in memory and nothing is sent anywhere.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class c {
	private static String userId;

	/** Remembers the signed-in user's id. */
	public static void a(String id) {
		userId = id;
		Log.d("CrashReport", "user id set: " + id);
	}
}
