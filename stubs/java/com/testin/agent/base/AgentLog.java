// Stand-in for the Testin crash agent's logger: plain android.util.Log, nothing is sent anywhere.
package com.testin.agent.base;

import android.util.Log;

public class AgentLog {
	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
