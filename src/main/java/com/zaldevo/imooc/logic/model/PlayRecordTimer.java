/*
 * Holds the state for timed play recording: a Timer and its task, a last-recorded time, a record
 * id and a player object. getDuration and getCurrentPosition check the stored player's runtime
 * type against four player classes and read from the first one that matches, returning 0 when the
 * player is null or of any other type. The interval is a fixed one minute, and getCurrentTime
 * gives wall-clock time, not a playback position.
 */
package com.zaldevo.imooc.logic.model;

import android.widget.VideoView;

import com.jalnorio.mediaplayer.Player;
import com.jalnorio.player.MediaPlayerView;
import com.jalnorio.player.VideoViewPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class PlayRecordTimer {
	private Timer timer;
	private TimerTask timerTask;
	private long lastTime;
	/**
	 * Kept as Object so it can hold any of the four player classes checked below; any other type
	 * makes both readers return 0.
	 */
	private Object player;
	private String recordId;

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public long getCurrentTime() {
		// Wall-clock milliseconds, unrelated to the player's position.
		return System.currentTimeMillis();
	}

	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public TimerTask getTimerTask() {
		return timerTask;
	}

	public void setTimerTask(TimerTask timerTask) {
		this.timerTask = timerTask;
	}

	public long getIntervalMillis() {
		// 1 × 60 × 1000 = 60000 ms.
		return 1 * 60 * 1000;
	}

	/**
	 * 获取总的时长
	 */
	public long getDuration() {
		if (this.player != null) {
			if (this.player instanceof Player) {
				return ((Player) this.player).getDuration();
			} else if (this.player instanceof VideoView) {
				return ((VideoView) this.player).getDuration();
			} else if (this.player instanceof VideoViewPlayer) {
				return ((VideoViewPlayer) this.player).getDuration();
			} else if (this.player instanceof MediaPlayerView) {
				return ((MediaPlayerView) this.player).getDuration();
			}
		}
		return 0;
	}

	/**
	 * 获取当前的位置
	 */
	public long getCurrentPosition() {
		if (this.player != null) {
			if (this.player instanceof Player) {
				return ((Player) this.player).getCurrentPosition();
			} else if (this.player instanceof VideoView) {
				return ((VideoView) this.player).getCurrentPosition();
			} else if (this.player instanceof VideoViewPlayer) {
				return ((VideoViewPlayer) this.player).getCurrentPosition();
			} else if (this.player instanceof MediaPlayerView) {
				return ((MediaPlayerView) this.player).getCurrentPosition();
			}
		}
		return 0;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public Object getPlayer() {
		return player;
	}

	public void setPlayer(Object player) {
		this.player = player;
	}
}
