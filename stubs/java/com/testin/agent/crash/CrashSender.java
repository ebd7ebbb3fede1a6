// Stand-in for the Testin crash agent's report uploader: nothing is sent anywhere, send always answers null.
package com.testin.agent.crash;

import android.util.Log;

class CrashSender {
	/** Would post body to url; the stand-in only logs and returns null (no response). */
	static String send(String url, String body, String action, int timeout) {
		Log.i("CrashSender", "not sending " + action + " report (stand-in)");
		return null;
	}
}
