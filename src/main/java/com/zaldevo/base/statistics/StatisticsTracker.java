package com.zaldevo.base.statistics;

import android.content.Context;

import com.zaldevo.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Local page statistics: counts visits and adds up the time spent on each page, in memory only.
 * Nothing is sent anywhere.
 */
public class StatisticsTracker {

	private static final String TAG = "StatisticsTracker";

	/** Visits per page. */
	private static final Map<String, Integer> visits = new HashMap<String, Integer>();
	/** Milliseconds spent per page. */
	private static final Map<String, Long> durations = new HashMap<String, Long>();
	/** When each open page was entered. */
	private static final Map<String, Long> started = new HashMap<String, Long>();

	/** kind 0 = activity, 1 = fragment. */
	public static synchronized void trackItemResume(String page, Context context, int kind) {
		Integer n = visits.get(page);
		visits.put(page, n == null ? 1 : n + 1);
		started.put(page, System.currentTimeMillis());
	}

	public static synchronized void trackItemPause(String page, Context context, int kind) {
		Long since = started.remove(page);
		if (since != null) {
			Long total = durations.get(page);
			durations.put(page, (total == null ? 0L : total) + System.currentTimeMillis() - since);
			Logger.debug(TAG, page + ": " + visits.get(page) + " visits, " + durations.get(page) + " ms");
		}
	}

	public static void trackStart(Context context) {
		Logger.debug(TAG, "start " + name(context));
	}

	public static void trackStop(Context context) {
		Logger.debug(TAG, "stop " + name(context));
	}

	public static void trackPageStart(Context context, String page) {
		Logger.debug(TAG, "page start " + page);
	}

	public static void trackPageStop(Context context, String page) {
		Logger.debug(TAG, "page stop " + page);
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}
}
