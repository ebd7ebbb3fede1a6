/*
 * A thin wrapper over one private SharedPreferences file chosen by name; getInstance builds a new
 * helper on each call and opens the file through the application context.
 */
package com.zaldevo.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名取的 SharedPreferences 读写
 */
public class PreferenceHelper {

	private final SharedPreferences preferences;

	private PreferenceHelper(Context context, String fileName) {
		preferences = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static PreferenceHelper getInstance(Context context, String fileName) {
		return new PreferenceHelper(context, fileName);
	}

	/**
	 * 没有该值时为 false
	 */
	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void putString(String key, String value) {
		// commit writes synchronously, so each put blocks until the file is saved.
		preferences.edit().putString(key, value).commit();
	}

	public void put(String key, String value) {
		putString(key, value);
	}
}
