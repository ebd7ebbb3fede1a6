/*
 * Wraps an Android VideoView as a BasePlayer: control calls go straight to the view, and the
 * view's prepared, seek-complete, error and completion callbacks are forwarded to the BasePlayer
 * listener. initListeners runs only in the Activity constructor, so the no-argument constructor
 * leaves no view and no callbacks.
 */
package com.jalnorio.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

public class VideoViewPlayer extends BasePlayer {
	private VideoView videoView;

	public VideoViewPlayer() {
	}

	public VideoViewPlayer(Activity context, VideoView videoView) {
		super(context);
		this.videoView = videoView;
		initListeners();
	}

	private void initListeners() {
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer vplayer) {
				if (listener != null) {
					listener.onPrepared();
				}
				
				// VideoView has no seek-complete setter, so the listener is attached to the
				// underlying MediaPlayer once it is available in onPrepared, and it is set again
				// on each prepare.
				vplayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						if (listener != null) {
							listener.onSeekComplete();
						}
					}
				});
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer vplayer, int vwhat, int vextra) {
				if (listener != null) {
					listener.onError();
				}
				// Returning true marks the error as handled, so VideoView neither calls the
				// completion listener afterwards nor shows its own error dialog.
				return true;
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {

				if (listener != null) {
					listener.onCompletion();
				}
			}
		});
	}

	

	@Override
	public void stop() {
		videoView.stopPlayback();
	}

	@Override
	public void setSource(String url) {
		videoView.setVideoPath(url);
		
	}

	@Override
	public void seekTo(int mSec) {
		videoView.seekTo(mSec);
	}

	@Override
	public void pause() {
		videoView.pause();
	}

	@Override
	public void start() {
		videoView.start();
	}

	@Override
	public void release() {
		videoView.setVideoPath("CLEAR_URL");
		videoView.stopPlayback();
	}

	@Override
	public View getView() {
		return videoView;
	}

	@Override
	public void onPause() {
		// Suspending on both pause and stop releases the view's underlying media player while
		// keeping the view itself.
		videoView.suspend();
	}

	@Override
	public void onStop() {
		videoView.suspend();
	}

	@Override
	public int getDuration() {
		return videoView.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	@Override
	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	@Override
	public void setMediaOverlay(boolean isOverlay) {
		videoView.setZOrderMediaOverlay(isOverlay);
	}
}
