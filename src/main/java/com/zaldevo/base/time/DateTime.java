/*
 * An immutable, serializable millisecond value that can only be created through fromMillis,
 * because the constructor is private.
 */
package com.zaldevo.base.time;

import java.io.Serializable;

/**
 * 时间点（毫秒）
 */
public class DateTime implements Serializable {

	private final long millis;

	private DateTime(long millis) {
		this.millis = millis;
	}

	public static DateTime fromMillis(long millis) {
		return new DateTime(millis);
	}

	public long getMillis() {
		return millis;
	}
}
