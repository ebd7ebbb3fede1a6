// Stand-in for the Testin crash agent's report cache: unsent reports are kept in a local JSON file, nothing is sent anywhere.
package com.testin.agent.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.util.Log;

import com.testin.agent.model.ReportItem;

public class ReportCache {
	private static final String TAG = "ReportCache";
	private static final String FILE_NAME = "testin_crash_cache.json";
	private final File file;

	public ReportCache(Context context) {
		file = context == null ? null : new File(context.getFilesDir(), FILE_NAME);
	}

	/** Appends one saved report to the cache file. */
	public synchronized void add(JSONObject entry) {
		JSONArray all = readAll();
		all.put(entry);
		writeAll(all);
	}

	/** All cached reports as one "submit" item, or null when nothing is pending. */
	public synchronized ReportItem loadPending() {
		JSONArray all = readAll();
		if (all.length() == 0) {
			return null;
		}
		JSONObject data = new JSONObject();
		try {
			data.put("items", all);
		} catch (JSONException e) {
			return null;
		}
		ReportItem item = new ReportItem();
		item.setAction("submit");
		item.setData(data);
		return item;
	}

	/** Drops the entry at index, or every entry when index is -1. */
	public synchronized void markSent(int index) {
		if (index < 0) {
			writeAll(new JSONArray());
			return;
		}
		JSONArray all = readAll();
		JSONArray kept = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (i != index) {
				kept.put(all.opt(i));
			}
		}
		writeAll(kept);
	}

	/** Failed entries simply stay in the cache. */
	public synchronized void markFailed(int index) {
		Log.i(TAG, "report " + index + " kept in cache");
	}

	private JSONArray readAll() {
		if (file == null || !file.exists()) {
			return new JSONArray();
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buf = new byte[(int) file.length()];
			int n = 0;
			while (n < buf.length) {
				int r = in.read(buf, n, buf.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			return new JSONArray(new String(buf, 0, n, "UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, "cannot read cache: " + e);
			return new JSONArray();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private void writeAll(JSONArray all) {
		if (file == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(all.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, "cannot write cache: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
