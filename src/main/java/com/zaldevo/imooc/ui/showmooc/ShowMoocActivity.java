package com.zaldevo.imooc.ui.showmooc;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.quabetra.AppResources;

import com.jalnorio.media.JalnorioMediaPlayerCommonFragment;
import com.zaldevo.base.common.enums.ItemType;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.utils.FileUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.chapter.ChapterFragment;

/**
 * The course page: the player on top, the tabs "目录" (ChapterFragment) and "详情"
 * (CourseDetailFragment) below. Needs the "course" extra (Serializable Course). Video items play
 * in the player and are timed by CourseLauncher; SCORM and courseware items open their record
 * tree; the other kinds open their own screens.
 */
public class ShowMoocActivity extends MCBaseActivity implements View.OnClickListener {

	public JalnorioMediaPlayerCommonFragment player;
	private Course course;
	private StudyItem currentSection;
	private ChapterFragment chapterFragment;
	private CourseDetailFragment detailFragment;
	private TextView chapterTab;
	private TextView detailTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		course = (Course) getIntent().getSerializableExtra("course");
		setContentView(AppResources.LayoutResources.showmooc_main_layout);
		chapterTab = (TextView) findViewById(AppResources.IdResources.chapter_tv);
		detailTab = (TextView) findViewById(AppResources.IdResources.detail_tv);
		chapterTab.setOnClickListener(this);
		detailTab.setOnClickListener(this);

		player = new JalnorioMediaPlayerCommonFragment();
		chapterFragment = new ChapterFragment();
		detailFragment = new CourseDetailFragment();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.add(AppResources.IdResources.player_layout, player);
		transaction.add(AppResources.IdResources.content_frame, chapterFragment);
		transaction.add(AppResources.IdResources.content_frame, detailFragment);
		transaction.hide(detailFragment);
		transaction.commit();
		chapterFragment.setUserVisible(true);
	}

	@Override
	public void onClick(View v) {
		boolean chapters = v.getId() == AppResources.IdResources.chapter_tv;
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (chapters) {
			transaction.show(chapterFragment).hide(detailFragment);
		} else {
			transaction.show(detailFragment).hide(chapterFragment);
		}
		transaction.commit();
		chapterTab.setSelected(chapters);
		detailTab.setSelected(!chapters);
		chapterFragment.setUserVisible(chapters);
		detailFragment.setLoaded(!chapters);
	}

	public Course getCourse() {
		return course;
	}

	public StudyItem getCurrentSection() {
		return currentSection;
	}

	/**
	 * Plays a video item in the player (timing it, and marking its row), opens the record tree of
	 * SCORM and courseware items, and the screen of any other item.
	 */
	public void playSection(StudyItem item) {
		ItemType type = item.getItemType();
		if (type == ItemType.MC_VIDEO_TYPE) {
			if (currentSection != null) {
				CourseLauncher.stopStudyRecord(currentSection.getId());
			}
			currentSection = item;
			player.playUrl(getPlayUrl(item));
			CourseLauncher.startStudyRecord(item.getId(), item.getTitle(), "video", this);
			chapterFragment.highlightPlaying();
		} else if (type == ItemType.MC_SCORM_TYPE || type == ItemType.MC_COURSEWARE_TYPE) {
			chapterFragment.openSection(item);
		} else {
			CourseLauncher.launch(item, this);
		}
	}

	/**
	 * The downloaded file of the item when there is one (id + the link's extension in the download
	 * folder), else its link while online, else "notNet".
	 */
	public String getPlayUrl(StudyItem item) {
		String url = item.getUrl() == null ? "" : item.getUrl();
		String name = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
		int dot = name.lastIndexOf('.');
		String local = FileUtils.resolveFilePath(item.getId() + (dot > name.lastIndexOf('/') ? name.substring(dot) : ""));
		if (FileUtils.checkFileExists(local, this)) {
			return local;
		}
		if (NetworkUtils.isNetworkAvailable(this) && url.length() > 0) {
			return url;
		}
		return "notNet";
	}

	@Override
	protected void onPause() {
		if (currentSection != null) {
			CourseLauncher.stopStudyRecord(currentSection.getId());
			player.pausePlayback();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (currentSection != null && player.isPlaying()) {
			CourseLauncher.startStudyRecord(currentSection.getId(), currentSection.getTitle(), "video", this);
		}
	}

	@Override
	protected void onDestroy() {
		player.releasePlayer();
		super.onDestroy();
	}
}
