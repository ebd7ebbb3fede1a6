package com.zaldevo.base.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named key-value cache kept across starts (a SharedPreferences file of that name). open gives
 * the cache of that name; put stores an entry at once; commit writes any pending change of the
 * cache opened last.
 */
public class DataCache {

	private static DataCache current;

	private final String name;
	private final SharedPreferences.Editor editor;

	private DataCache(Context context, String name) {
		this.name = name;
		this.editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
	}

	public static synchronized DataCache open(Context context, String name) {
		if (current == null || !current.name.equals(name)) {
			current = new DataCache(context.getApplicationContext(), name);
		}
		return current;
	}

	public DataCache put(String key, String value) {
		editor.putString(key, value).commit();
		return this;
	}

	public static synchronized void commit(Context context) {
		if (current != null) {
			current.editor.commit();
		}
	}
}
