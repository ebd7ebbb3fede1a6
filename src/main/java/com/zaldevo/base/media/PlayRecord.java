package com.zaldevo.base.media;

import java.io.Serializable;

/**
 * 播放记录：上次播放位置与时间
 */
public class PlayRecord implements Serializable {

	private MediaTime position;
	private long playTime;

	public MediaTime getPosition() {
		return position;
	}

	public void setPosition(MediaTime position) {
		this.position = position;
	}

	public long getPlayTime() {
		return playTime;
	}

	public void setPlayTime(long playTime) {
		this.playTime = playTime;
	}
}
