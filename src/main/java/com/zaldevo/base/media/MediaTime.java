/*
 * Immutable, serializable wrapper around a millisecond count, built only through fromMillis.
 */
package com.zaldevo.base.media;

import java.io.Serializable;

/**
 * 媒体时长/播放位置（毫秒）
 */
public class MediaTime implements Serializable {

	private final long millis;

	private MediaTime(long millis) {
		this.millis = millis;
	}

	public static MediaTime fromMillis(long millis) {
		return new MediaTime(millis);
	}

	public long getMillis() {
		return millis;
	}
}
