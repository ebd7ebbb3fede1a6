// Stand-in for the Testin crash agent's configuration: fixed local values, nothing is sent anywhere.
package com.testin.agent.util;

import android.content.Context;

public class ConfigUtil {
	/** Connection timeout in milliseconds. */
	public static int getTimeout(Context context) {
		return 30000;
	}

	/** 0 = report at once, 1 = save locally only; the stand-in always saves locally. */
	public static int getReportPolicy(Context context) {
		return 1;
	}
}
