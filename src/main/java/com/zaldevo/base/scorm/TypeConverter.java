/*
 * Converts any object to a boolean, number, Date or String, mostly by parsing its toString text.
 * Null or unparsable input gives false, 0 or "" instead of an exception.
 */
package com.zaldevo.base.scorm;

import java.util.Date;

public class TypeConverter {

	public static boolean toBoolean(Object obj) {
		boolean re = false;
		try {
			if (obj != null) {
				// Boolean.valueOf is true only for "true" in any letter case; every other text
				// gives false.
				re = Boolean.valueOf(obj.toString());
			}
		} catch (Exception e) {
		}
		return re;
	}

	public static Date toDate(Object obj) {
		Date date = null;
		try {
			// The current time is returned whatever obj holds; obj is never read.
			date = new Date();
		} catch (Exception ex) {
			date = new Date();
		}
		return date;
	}

	public static double toDouble(Object obj) {
		double re = 0.00;
		try {
			if (obj != null) {
				re = Double.valueOf(obj.toString());
			}
		} catch (Exception e) {
		}

		return re;
	}

	public static float toFloat(Object obj) {
		float re = 0;
		try {
			if (obj != null) {
				re = Float.valueOf(obj.toString());
			}
		} catch (Exception e) {
		}

		return re;
	}

	public static int toInt(Object obj) {
		int re = 0;
		try {
			if (obj != null) {
				// The text must be a plain integer, so "3.0", " 3" or a value beyond int range
				// yields 0.
				re = Integer.valueOf(obj.toString());
			}
		} catch (Exception e) {

		}
		return re;
	}

	public static long toLong(Object obj) {
		long re = 0;
		try {
			if (obj != null) {
				re = Long.valueOf(obj.toString());
			}
		} catch (Exception e) {
		}
		return re;
	}

	public static String toText(Object obj) {
		String re = "";
		if (obj != null) {
			// A null obj gives "" rather than "null".
			re = String.valueOf(obj.toString());
		}
		return re;
	}

}
