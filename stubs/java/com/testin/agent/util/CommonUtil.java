// Stand-in for the Testin crash agent's common helpers: plain and local, nothing is sent anywhere.
package com.testin.agent.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CommonUtil {
	private static long time = System.currentTimeMillis();

	/** Stores the given time, or the current time when it is null. */
	public static void refreshTime(Long value) {
		time = value == null ? System.currentTimeMillis() : value.longValue();
	}

	/** The last time stored by refreshTime. */
	public static long getTime() {
		return time;
	}

	public static String getStackTrace(Throwable tr) {
		if (tr == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
