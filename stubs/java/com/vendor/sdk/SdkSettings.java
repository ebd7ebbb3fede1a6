// Stand-in for a vendor SDK's global settings: plain, the flag is kept in memory, nothing is sent anywhere.
package com.vendor.sdk;

public class SdkSettings {
	private static boolean debugEnabled;

	public static void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}
}
