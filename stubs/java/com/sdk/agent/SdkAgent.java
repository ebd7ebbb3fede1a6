// Stand-in for a third-party analytics agent: plain, it only keeps a debug flag and logs, nothing is sent anywhere.
package com.sdk.agent;

import android.content.Context;
import android.util.Log;

public class SdkAgent {
	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/** Called before the app kills its own process. */
	public static void onKillProcess(Context context) {
		if (debugMode) {
			Log.d("SdkAgent", "process is about to exit");
		}
	}
}
