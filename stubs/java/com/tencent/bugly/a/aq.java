// Stand-in for the Bugly crash SDK's internal log writer: plain, lines are kept in memory only and nothing is sent anywhere.
package com.tencent.bugly.a;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import android.util.Log;

public class aq {
	private static final LinkedList<String> lines = new LinkedList<String>();
	private static int maxLines = 100;

	/** Records one log line. */
	public static synchronized void a(String level, String tag, String msg) {
		String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		lines.add(time + " " + level + "/" + tag + ": " + msg);
		while (lines.size() > maxLines) {
			lines.removeFirst();
		}
	}

	/** Records a throwable's stack trace as one log line. */
	public static void a(String level, String tag, Throwable tr) {
		a(level, tag, tr == null ? "null" : Log.getStackTraceString(tr));
	}

	/** Sets how many lines are kept (values below 1 are ignored). */
	public static synchronized void a(int value) {
		if (value > 0) {
			maxLines = value;
			while (lines.size() > maxLines) {
				lines.removeFirst();
			}
		}
	}
}
