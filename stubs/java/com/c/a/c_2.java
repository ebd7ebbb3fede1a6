// Stand-in for an obfuscated page-statistics SDK class: plain, it only logs page and activity resume/pause, nothing is sent anywhere.
package com.c.a;

import android.content.Context;
import android.util.Log;

public class c_2 {
	private static final String TAG = "PageStats";

	/** A page starts. */
	public static void a(String pageName) {
		Log.d(TAG, "page start: " + pageName);
	}

	/** A page ends. */
	public static void b(String pageName) {
		Log.d(TAG, "page end: " + pageName);
	}

	/** An activity pauses. */
	public static void a(Context context) {
		Log.d(TAG, "pause: " + (context == null ? "null" : context.getClass().getSimpleName()));
	}

	/** An activity resumes. */
	public static void b(Context context) {
		Log.d(TAG, "resume: " + (context == null ? "null" : context.getClass().getSimpleName()));
	}
}
