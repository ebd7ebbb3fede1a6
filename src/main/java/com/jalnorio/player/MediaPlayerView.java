/*
 * Adapts a Player to the BasePlayer interface, drawing onto a given SurfaceView. Playback calls
 * pass straight to the Player. Player state changes arrive through onPrepared and are forwarded to
 * the BasePlayer listener as prepared, buffering, completion or playing events. start and pause
 * set startPending, which onPrepared consults to decide whether to start playback on reaching
 * Prepared.
 */
package com.jalnorio.player;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.jalnorio.mediaplayer.Player;

public class MediaPlayerView extends BasePlayer implements Player.PlayerListener {

	private SurfaceView surfaceView;
	private Player player;
	private static final String TAG = "JalnorioJSONPlayerView";
	// start() before the manifest has loaded is remembered and carried out once it is Prepared.
	private boolean startPending;

	public MediaPlayerView() {
	}

	public MediaPlayerView(Activity context, SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
		// The factory supplies the default Player for this Activity; registering this view as
		// listener routes state changes into onPrepared, and the surface holder becomes the
		// Player's display.
		player = Player.PlayerFactory.createDefault(context);
		player.addListener(this);
		if (player != null) {
			player.setDisplay(this.surfaceView.getHolder());
		}
	}

	@Override
	public void stop() {
		player.stop();

	}

	@Override
	public void setSource(String url) {
		if (player != null) {
			player.stop();
			player.setDataSource(url);
			player.release();
		}
	}

	@Override
	public void seekTo(int mSec) {
		player.seekTo(mSec);
	}

	@Override
	public void pause() {
		// Clearing the flag keeps a later Prepared callback from starting playback that was
		// paused.
		startPending = false;
		player.pause();
	}

	@Override
	public void start() {
		startPending = true;
		player.start();

	}

	@Override
	public void release() {
		player.reset();
	}

	@Override
	public View getView() {
		return surfaceView;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public int getDuration() {
		return (int) player.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return (int) player.getCurrentPosition();
	}

	@Override
	public boolean isPlaying() {
		return player.isBuffering();
	}

	@Override
	public void setMediaOverlay(boolean isOverlay) {
	}

	@Override
	public void onPrepared(Player mp) {
		// The state is read afresh for each check and mapped to one listener event; on Prepared
		// the listener is told first, and only then is a pending start carried out.
		Log.d(TAG, player.getState().toString());
		if (player.getState() == Player.PlayerState.Prepared) {
			if (listener != null) {
				listener.onPrepared();
			}
			if (startPending) {
				player.start();
			}
		}
		if (player.getState() == Player.PlayerState.Buffering
				|| player.getState() == Player.PlayerState.Preparing) {
			if (listener != null) {
				listener.onBuffering();
			}
		}
		if (player.getState() == Player.PlayerState.PlaybackCompleted) {
			if (listener != null) {
				listener.onCompletion();
			}
		}

		if (player.getState() == Player.PlayerState.PLAYING) {
			if (listener != null) {
				listener.onPlaying();
			}
		}

	}

	@Override
	public void onCompleted(Player mp) {

	}

}
