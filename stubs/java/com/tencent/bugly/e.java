// Stand-in for the Bugly crash SDK's global switches: plain, nothing is sent anywhere.
package com.tencent.bugly;

public class e {
	/** Whether Bugly's logger also writes to the console (android.util.Log). */
	public static boolean c = false;
}
