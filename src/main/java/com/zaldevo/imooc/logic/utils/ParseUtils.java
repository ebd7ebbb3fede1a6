package com.zaldevo.imooc.logic.utils;

/**
 * Lenient number parsing: null, empty or non-numeric input gives 0.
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
}
