// Stand-in for the Testin crash agent's network helpers: only asks ConnectivityManager whether a network is up, never posts anywhere.
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (SecurityException e) {
			return false;
		}
	}

	/** The stand-in has no server: the path is returned unchanged. */
	public static String getUrl(String path) {
		return path;
	}
}
