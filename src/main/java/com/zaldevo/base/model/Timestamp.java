/*
 * A serializable bean that stores one long value, read and written through its getter and setter.
 */
package com.zaldevo.base.model;

import java.io.Serializable;

/**
 * 服务端时间戳（毫秒）
 */
public class Timestamp implements Serializable {

	private long timestamp;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
