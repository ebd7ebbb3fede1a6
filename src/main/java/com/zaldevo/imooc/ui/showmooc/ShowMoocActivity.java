/*
 * Hosts one course's page: a player fragment above a chapter list and a detail pane that the two
 * tabs swap, plus a download picker. playSection is the entry point for a chosen item. It plays a
 * video here, hands SCORM and courseware items back to the chapter fragment, or launches another
 * screen through CourseLauncher. The activity keeps the playing video in currentSection. The
 * lifecycle methods use it to pause and resume both playback and the study-record timing, so a
 * video is timed only while this screen is in the foreground.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quabetra.AppResources;

import com.jalnorio.imooc.service.CourseService;
import com.jalnorio.media.JalnorioMediaPlayerCommonFragment;
import com.zaldevo.base.common.enums.ItemType;
import com.zaldevo.base.common.enums.ResourceType;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.model.TreeNode;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.ChapterItem;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.utils.FileUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.chapter.ChapterFragment;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The course page: the player on top, the tabs "目录" (ChapterFragment) and "详情"
 * (CourseDetailFragment) below. Needs the "course" extra (Serializable Course). Video items play
 * in the player and are timed by CourseLauncher; SCORM and courseware items open their record
 * tree; the other kinds open their own screens. "下载" picks video, courseware and SCORM items for
 * download.
 */
public class ShowMoocActivity extends MCBaseActivity implements View.OnClickListener {

	/**
	 * After a restore it is found again by its tag; otherwise onCreate creates it. onDestroy
	 * releases it.
	 */
	public JalnorioMediaPlayerCommonFragment player;
	private Course course;
	/**
	 * The video item last started by playSection; null until a video is played. While it is null,
	 * onPause and onResume leave the player and the timing alone. Non-video items never change it.
	 */
	private StudyItem currentSection;
	private ChapterFragment chapterFragment;
	private CourseDetailFragment detailFragment;
	private TextView chapterTab;
	private TextView detailTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every method that needs the course reads this field; the extra is not checked for null
		// here.
		course = (Course) getIntent().getSerializableExtra("course");
		setContentView(AppResources.LayoutResources.showmooc_main_layout);
		chapterTab = (TextView) findViewById(AppResources.IdResources.chapter_tv);
		detailTab = (TextView) findViewById(AppResources.IdResources.detail_tv);
		chapterTab.setOnClickListener(this);
		detailTab.setOnClickListener(this);
		findViewById(AppResources.IdResources.download_tv).setOnClickListener(this);

		// After a restore the framework has already re-added the fragments, so they are looked up
		// by the tags given below instead of being added a second time.
		if (savedInstanceState != null) {
			player = (JalnorioMediaPlayerCommonFragment) getFragmentManager().findFragmentByTag("player");
			chapterFragment = (ChapterFragment) getFragmentManager().findFragmentByTag("chapter");
			detailFragment = (CourseDetailFragment) getFragmentManager().findFragmentByTag("detail");
		}
		// If any one of the three is missing, all three are created and added afresh, with the
		// detail pane hidden so that the chapter tab shows first.
		if (player == null || chapterFragment == null || detailFragment == null) {
			player = new JalnorioMediaPlayerCommonFragment();
			chapterFragment = new ChapterFragment();
			detailFragment = new CourseDetailFragment();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(AppResources.IdResources.player_layout, player, "player");
			transaction.add(AppResources.IdResources.content_frame, chapterFragment, "chapter");
			transaction.add(AppResources.IdResources.content_frame, detailFragment, "detail");
			transaction.hide(detailFragment);
			transaction.commit();
		}
		// Runs on every create, whether restored or not.
		chapterFragment.setUserVisible(true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == AppResources.IdResources.download_tv) {
			showDownloadPicker();
			return;
		}
		// Only the three tab views use this listener, and the download view returns above, so any
		// id other than the chapter tab means the detail tab.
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
		// Each fragment is told whether it is now the one shown: the chapter list through
		// setUserVisible, the detail pane through setLoaded.
		chapterFragment.setUserVisible(chapters);
		detailFragment.setLoaded(!chapters);
	}

	/**
	 * The chapter download picker: the chapter list's video, courseware and SCORM items, a tap
	 * toggles an item's download_checked mark; confirm downloads the marked ones.
	 */
	private void showDownloadPicker() {
		// Only rows that carry a section of a downloadable kind are listed; rows without a section
		// are skipped.
		final List<StudyItem> items = new ArrayList<StudyItem>();
		for (ChapterItem row : chapterFragment.getItems()) {
			StudyItem item = row.getSection();
			if (item != null && (item.getItemType() == ItemType.MC_VIDEO_TYPE
					|| item.getItemType() == ItemType.MC_COURSEWARE_TYPE || item.getItemType() == ItemType.MC_SCORM_TYPE)) {
				items.add(item);
			}
		}
		// Holds the marked items; the adapter reads it to show or hide each row's check mark, so
		// the rows are redrawn after every toggle.
		final Set<StudyItem> picked = new HashSet<StudyItem>();
		View picker = getLayoutInflater().inflate(AppResources.LayoutResources.chapter_download_layout, null);
		ListView list = (ListView) picker.findViewById(AppResources.IdResources.listview);
		// super.getView fills section_name with the item's toString(), so the override writes the
		// title over it and sets the mark from picked.
		final ArrayAdapter<StudyItem> adapter = new ArrayAdapter<StudyItem>(this,
				AppResources.LayoutResources.chapter_download_item_layout, AppResources.IdResources.section_name, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(AppResources.IdResources.section_name)).setText(getItem(position).getTitle());
				row.findViewById(AppResources.IdResources.download_checked)
						.setVisibility(picked.contains(getItem(position)) ? View.VISIBLE : View.INVISIBLE);
				return row;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggle: remove returns false only when the item was not marked, and in that case
				// it is added.
				if (!picked.remove(items.get(position))) {
					picked.add(items.get(position));
				}
				adapter.notifyDataSetChanged();
			}
		});
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(picker).create();
		picker.findViewById(AppResources.IdResources.tv_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Walks items rather than picked, so downloads start in list order; with nothing
				// marked, the dialog just closes.
				for (StudyItem item : items) {
					if (picked.contains(item)) {
						download(item);
					}
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * A video downloads by its link and id; a courseware (SFP) or SCORM item with its node list.
	 */
	private void download(final StudyItem item) {
		// One callback serves both branches below; all it does is show the added-to-download
		// toast.
		final ResultCallback added = new ResultCallback() {
			@Override
			public void onResult(ApiResult2 result, List list) {
				ToastUtil.show(ShowMoocActivity.this, getString(AppResources.StringResources.add_to_download_success));
			}
		};
		if (item.getItemType() == ItemType.MC_VIDEO_TYPE) {
			// A video needs no node lookup: a single node carries the link as its title and the
			// item id as its description.
			TreeNode node = new TreeNode();
			node.setTitle(item.getUrl());
			node.setDescription(item.getId());
			new CourseService().downloadCourse(Collections.singletonList(node), item, course, ResourceType.MC_VIDEO_TYPE, added, this);
			return;
		}
		// Any item other than SCORM that reaches here is courseware and is downloaded as the SFP
		// type.
		final ResourceType type = item.getItemType() == ItemType.MC_SCORM_TYPE ? ResourceType.MC_SCORM_TYPE : ResourceType.MC_SFP_TYPE;
		// The item's nodes are fetched online first. The download starts only on a success code;
		// otherwise the server's message is shown.
		new ContentLoader().loadOnlineNodes(item, new ResultCallback() {
			@Override
			public void onResult(ApiResult2 result, List nodes) {
				if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
					new CourseService().downloadCourse(nodes, item, course, type, added, ShowMoocActivity.this);
				} else {
					ToastUtil.show(ShowMoocActivity.this, result.getMessage());
				}
			}
		}, this);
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
			// Stops the previous video's timing before the new one starts, so only one record is
			// timed at a time; replaying the same item stops and restarts its own record.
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
			item.setPageContent(course.getId()); // the item's course, as the players and CourseLauncher read it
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
		// An empty link never goes online, so a null link with no local file yields "notNet".
		if (NetworkUtils.isNetworkAvailable(this) && url.length() > 0) {
			return url;
		}
		return "notNet";
	}

	@Override
	protected void onPause() {
		// Only once a video has been played. The record is stopped here and started again in
		// onResume, so time spent away from the screen is not timed.
		if (currentSection != null) {
			CourseLauncher.stopStudyRecord(currentSection.getId());
			player.pausePlayback();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (currentSection != null) {
			player.startPlayback();
			CourseLauncher.startStudyRecord(currentSection.getId(), currentSection.getTitle(), "video", this);
		}
	}

	@Override
	protected void onDestroy() {
		// After this the player must not be used again.
		player.releasePlayer();
		super.onDestroy();
	}
}
