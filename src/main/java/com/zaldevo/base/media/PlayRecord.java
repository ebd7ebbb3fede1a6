/*
 * Serializable holder of one MediaTime position, which stays null until setPosition is called.
 */
package com.zaldevo.base.media;

import java.io.Serializable;

/**
 * 播放记录：上次播放位置
 */
public class PlayRecord implements Serializable {

	private MediaTime position;

	public MediaTime getPosition() {
		return position;
	}

	public void setPosition(MediaTime position) {
		this.position = position;
	}
}
