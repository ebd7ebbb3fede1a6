/*
 * Extends the base video fragment with a playback-speed picker, a background image and a download
 * hint, and switches the play/pause icon and controller bar height between normal and fullscreen
 * sizes. The chosen speed goes straight to the player, and the hint texts follow the player's
 * state each time updateBufferingText runs.
 */
package com.jalnorio.mediaplayer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class JalnorioMediaPlayerJSONFragment extends VideoPlayerFragment {
	private Button playbackRateButton;
	private ImageView backgroundView2;
	TextView downloadHint;

	@Override
	@SuppressLint("WrongViewCast")
	public void initViews() {
		super.initViews();
		downloadHint = (TextView) rootView.findViewById(ResourceIds.IdRes.download_hint);

		playbackRateButton = (Button) rootView.findViewById(ResourceIds.IdRes.chang_playback_rate);
		backgroundView2 = (ImageView) rootView.findViewById(ResourceIds.IdRes.backgroundView);
		setupRateButton();
	}
	
	/**
	 * The label starts at "1.0X", matching the label built for the 1.0 entry of the dialog list.
	 */
	private void setupRateButton() {
		playbackRateButton.setText("1.0X");
		playbackRateButton.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		        builder.setTitle(null);

				double [] speeds = new double[]{0.25, 0.5, 1.0, 1.5, 2.0, 3.0, 4.0};

				final String [] labels = new String[speeds.length];
				for (int i = 0; i < speeds.length; i++) {
					// Labels come from converting the doubles to strings, so 0.25 becomes "0.25X"
					// and 1.0 becomes "1.0X".
					labels[i] = speeds[i] + "X";
				}
				builder.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row, and it indexes both speeds and labels because they were
				// built in the same order.
				player.setSpeed(speeds[which]);
				playbackRateButton.setText(labels[which]);
					}
				});
		        builder.show();
			}
		});
		
	}
	
	@Override
	public void updatePlayPauseButton() {
		// While the player reports buffering the pause icon is shown, otherwise the play icon;
		// fullscreen uses the big variants.
		if (playPauseButton != null && player != null) {
			if (player.isBuffering()) {
				if(fullscreenListener.isFullscreen()){
	                	playPauseButton.setImageResource(ResourceIds.DrawableRes.jalnorio_mediaplayer_pause_big);
				}
				else{
					playPauseButton.setImageResource(ResourceIds.DrawableRes.jalnorio_mediaplayer_pause);
				}
			} else {
				if(fullscreenListener.isFullscreen()){
					playPauseButton.setImageResource(ResourceIds.DrawableRes.jalnorio_mediaplayer_play_big);
				}
				else{
					playPauseButton.setImageResource(ResourceIds.DrawableRes.jalnorio_mediaplayer_play);
				}
				
			}
		}
	}

	 /**
	  * Sets the controller bar to the player_60_dp dimension in fullscreen and player_30_dp
	  * otherwise, with the matching icon size; controllerView, playPauseButton and player must
	  * already be set.
	  */
	 public void adjustLayoutForMode() {
		 ViewGroup.LayoutParams params = controllerView.getLayoutParams();
		 
		 if (!fullscreenListener.isFullscreen()) {
			 params.height = (int) getResources().getDimension(ResourceIds.DimenRes.player_30_dp);
				if (player.isBuffering()) {
					playPauseButton.setImageResource(ResourceIds.DrawableRes.jalnorio_mediaplayer_pause);
				}
				else {
					playPauseButton.setImageResource(ResourceIds.DrawableRes.jalnorio_mediaplayer_play);
				}
		 }
		 else {
			 params.height = (int) (getResources().getDimension(ResourceIds.DimenRes.player_60_dp));
				if (player.isBuffering()) {
		                	playPauseButton.setImageResource(ResourceIds.DrawableRes.jalnorio_mediaplayer_pause_big);
					}
				else {
					playPauseButton.setImageResource(ResourceIds.DrawableRes.jalnorio_mediaplayer_play_big);						
				}
		 }
		 
		controllerView.setLayoutParams(params);
	}

	/**
	 * Restores the normal height and leaves the play/pause icon as it is.
	 */
	public void resetLayoutHeight() {
		 ViewGroup.LayoutParams params = controllerView.getLayoutParams();		 
		 params.height = (int) (getResources().getDimension(ResourceIds.DimenRes.player_30_dp));
		controllerView.setLayoutParams(params);
	}    

	public void setBackgroundBitmap(final Bitmap bitmap){
		// View.post queues the update on the view's UI thread, so callers on other threads can use
		// this.
		backgroundView2.post(new Runnable() {

			@Override
			public void run() {
				backgroundView2.setImageBitmap(bitmap);
			}
		});

	}

	@Override
	public void updateBufferingText() {
		// Nothing changes until downloadSpeedView exists. In Buffering state the buffering hint
		// shows, plus the formatted total byte count on API 16 and above; in Preparing state the
		// loading hint shows, and other states leave the texts as they were.
		if (downloadSpeedView != null) {
			if (player != null && player.getState()==Player.PlayerState.Buffering) {
				if (android.os.Build.VERSION.SDK_INT >= 16){
					downloadHint.setText("正在缓冲,请稍候");
					downloadSpeedView.setText(formatSpeed(player.getTotalBytes()));
				}
				else{
					downloadHint.setText("正在缓冲,请稍候");				
				}
			}
			if (player != null && player.getState()==Player.PlayerState.Preparing){
				downloadHint.setText("正在加载,请稍候");				
			}
		}
	}


}
