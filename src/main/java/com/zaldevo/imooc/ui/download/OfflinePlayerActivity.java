/*
 * Plays a downloaded section's video in landscape and resumes it where the stored study record
 * left off. onCreate reads the file name and ids from the intent extras, starts playback, and
 * reads the saved position from the record's remark; onReady then seeks there once. onResume and
 * onPause start and stop study-time recording for the section, and leaving fullscreen closes the
 * screen.
 */
package com.zaldevo.imooc.ui.download;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnorio.media.JalnorioMediaPlayerCommonFragment;
import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.logic.db.store.StudyRecordStore;
import com.zaldevo.imooc.logic.model.CourseChapter;
import com.zaldevo.imooc.logic.utils.FileUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.showmooc.CourseLauncher;
import com.zaldevo.uikit.util.ScreenUtil;
import cn.com.quabetra.AppResources;

import java.util.ArrayList;
import java.util.List;

public class OfflinePlayerActivity extends MCBaseActivity implements
		 JalnorioMediaPlayerCommonFragment.OnFullscreenListener, JalnorioMediaPlayerCommonFragment.OnReadyListener {

	private JalnorioMediaPlayerCommonFragment mPlayer;

	/**
	 * The position to seek to on the first onReady; it is set to -1 after that seek so that later
	 * onReady calls do nothing.
	 */
	private int savedPosition = 0;

	private String sectionId;

	private String courseTitle;

	private String userId;

	private String courseId;

	List<CourseChapter> recordList = new ArrayList<CourseChapter>();

	private String fileName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutResources.offline_player_layout);
		mPlayer = (JalnorioMediaPlayerCommonFragment) getFragmentManager()
				.findFragmentById(AppResources.IdResources.fm_video_screen);
		mPlayer.setReadyListener((JalnorioMediaPlayerCommonFragment.OnReadyListener) this);
		// The "filename" extra goes through FileUtils.resolveFilePath before it is handed to the
		// player.
		fileName = FileUtils.resolveFilePath(getIntent().getStringExtra("filename"));
		Intent intent = getIntent();
		userId = intent.getStringExtra("userid");
		courseId = intent.getStringExtra("courseid");
		sectionId = intent.getStringExtra("sectionid");
		courseTitle = intent.getStringExtra("sectionName");
		mPlayer.setFullscreenListener((JalnorioMediaPlayerCommonFragment.OnFullscreenListener) this);
		savedPosition = 0;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mPlayer.initPlayer();
		mPlayer.loadSource(fileName);
		mPlayer.startPlayback();
		// Playback has already started, and the saved position is only applied later in onReady.
		// Any failure here, such as a missing or non-numeric remark, is ignored and leaves the
		// position at 0.
		try {
			// 如果已经看过了,就跳到上次退出的地方！
			recordList = StudyRecordStore.queryRecords("id=?",
					new String[] { sectionId }, this);
			if (recordList.size() > 0) {
				CourseChapter needrecord = recordList.get(0);
				Logger.debug("studyTime", needrecord.getParentCid());
				savedPosition = Integer.parseInt(needrecord.getRemark());
			}
		} catch (Exception e) {
			/** do nothing **/
		}
	}

	@Override
	public void onFullscreenToggled(JalnorioMediaPlayerCommonFragment fragment) {
		int screenHeight = ScreenUtil
				.getInstance(this).getScreenHeight(this);
		int screenWidth = ScreenUtil
				.getInstance(this).getScreenWidth(this);
		View view = fragment.getView();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		// Entering fullscreen stretches the player view to the full screen size; leaving
		// fullscreen finishes the activity instead of shrinking the view.
		if (fragment.isFullscreen()) {
			layoutParams.height = screenHeight;
			layoutParams.width = screenWidth;
			view.setLayoutParams(layoutParams);
			view.invalidate();
		} else {
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		mPlayer.startPlayback();
		CourseLauncher.startStudyRecord(sectionId, courseTitle,
				"video", this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Playback is paused only if it is running, but the study record is stopped either way,
		// pairing with the start in onResume.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pausePlayback();
		}
		CourseLauncher.stopStudyRecord(sectionId);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mPlayer.releasePlayer();
		super.onDestroy();
	}

	@Override
	public void onReady() {
		// A negative value means the one-time seek has already happened.
		if (savedPosition < 0) {
			return;
		} else {
			mPlayer.seekTo(savedPosition);
			// Progress is saved with the player's duration right after the seek.
			CourseLauncher.saveStudyProgress(sectionId, courseId,
					mPlayer.getPlayer().getDuration());
			savedPosition = -1;
		}
	}
}
