package com.zaldevo.imooc.logic.utils;

import java.util.Locale;

/**
 * Durations as "HH:mm:ss" text and back.
 */
public class TimeUtil {

	/** Milliseconds to "HH:mm:ss"; 3723000 gives "01:02:03". Negative values count as 0. */
	public static String formatDuration(long millis) {
		long seconds = Math.max(0, millis / 1000);
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	public static String formatMillis(long millis) {
		return formatDuration(millis);
	}

	public static String formatTime(long millis) {
		return formatDuration(millis);
	}

	/**
	 * "HH:mm:ss", "mm:ss" or plain seconds to seconds; a fraction ("00:12:30.5") is dropped.
	 * null or unreadable text gives 0.
	 */
	public static long parseSeconds(String time) {
		if (time == null) {
			return 0;
		}
		String text = time.trim();
		int dot = text.indexOf('.');
		if (dot >= 0) {
			text = text.substring(0, dot);
		}
		if (text.length() == 0) {
			return 0;
		}
		long seconds = 0;
		try {
			for (String part : text.split(":")) {
				seconds = seconds * 60 + Long.parseLong(part.trim());
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return seconds;
	}

	public static long toSeconds(String time) {
		return parseSeconds(time);
	}
}
