package com.zaldevo.imooc.logic.utils;

import org.json.JSONObject;

/**
 * Lenient parsing: null, empty or non-numeric input gives 0; model text fields read with a fallback key.
 */
public class ParseUtils {

	public static int toInt(Object value) {
		if (value == null) {
			return 0;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			String text = value.toString().trim();
			if (text.indexOf('.') >= 0) {
				return (int) Double.parseDouble(text);
			}
			return Integer.parseInt(text);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Never null. */
	public static Integer toInteger(Object value) {
		return Integer.valueOf(toInt(value));
	}

	public static int parseInteger(Object value) {
		return toInt(value);
	}

	/** The key as text, "" when it is absent or null. */
	public static String text(JSONObject jo, String key) {
		return text(jo, key, null);
	}

	/** Whether the key holds 1 or true. */
	public static boolean flag(JSONObject jo, String key) {
		String v = jo.optString(key);
		return "1".equals(v) || "true".equalsIgnoreCase(v);
	}

	/** The first present key as text, "" when neither is present. */
	public static String text(JSONObject jo, String key, String altKey) {
		if (!jo.isNull(key)) {
			return jo.optString(key);
		}
		if (altKey != null && !jo.isNull(altKey)) {
			return jo.optString(altKey);
		}
		return "";
	}
}
