/*
 * Shows a course's table of contents as a list with pinned headers and starts playback of a tapped
 * section in the hosting ShowMoocActivity. Once the activity exists, the fragment finds its views,
 * attaches the adapter to the shared items list and asks a ChapterPresenter for the chapter list.
 * The answer comes back through onResult, which flattens the chapters into header rows and section
 * rows. Tapping a row first passes a mobile-data check and then hands the section to the activity.
 * currentSection tracks which section's status must be restored when another one starts. The host
 * activity must be a ShowMoocActivity, since the fragment casts it to that type throughout.
 */
package com.zaldevo.imooc.ui.chapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.dialog.DialogHelper;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.network.NetworkTypes;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.base.prefs.PreferenceHelper;
import com.zaldevo.base.common.enums.ItemType;
import com.zaldevo.base.common.enums.ResourceType;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.service.ChapterPresenter;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.LearningRecordService;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.Chapter;
import com.zaldevo.imooc.logic.model.ChapterItem;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.ui.base.MCBaseFragment;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;
import com.zaldevo.imooc.ui.scorm.ScormRecordSync;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;
import com.zaldevo.imooc.ui.view.ConfirmDialog;
import com.zaldevo.uikit.toast.ToastUtil;
import com.zaldevo.uikit.pinnedlistview.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 课程目录
 **/
public class ChapterFragment extends MCBaseFragment implements OnItemClickListener, ResultCallback {
	public static final String TAG = "ChapterFragment";
	private View rootView;
	private boolean initialized;
	private PinnedSectionListView listView;
	private ProgressBar loadingBar;
	private LinearLayout reloadLayout;
	private ImageView reloadImage;
	private TextView loadingText;
	private Animation loadingAnimation;
	private TextView emptyView;
	private ImageView loadingImage;
	private String userId;
	/**
	 * Becomes true once a successful chapter list has been turned into rows.
	 */
	private boolean dataLoaded;
	private DialogHelper alertHelper = new DialogHelper();
	/**
	 * True only while the error and reload panel is showing. The reload click handler clears it
	 * before reloading, so repeated taps start just one load.
	 */
	private Boolean reloadPending = false;
	private List<StudyItem> sections = new ArrayList<>();
	public List<Chapter> chapters = new ArrayList<Chapter>();
	/**
	 * Section last handed to the player. When another section starts, this one's status is rolled
	 * back to its saved play status, or to PLAYED if it had never been played.
	 */
	public StudyItem currentSection;
	/**
	 * Same list instance the adapter reads, so buildItems refills it in place rather than
	 * replacing it.
	 */
	private List<ChapterItem> items = new ArrayList<ChapterItem>();

	private ChapterAdapter adapter;

	private Course course;

	private ChapterPresenter presenter;
	Chapter currentChapter;
	private boolean userVisible;

	public ChapterFragment() {
		initialized = false;
		dataLoaded = false;
	}

	public boolean isUserVisible() {
		return userVisible;
	}

	public List<ChapterItem> getItems() {
		return this.items;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// If the stored user id is missing or cannot be read, the exception is swallowed and
		// userId stays null, and that value is passed to the presenter unchanged.
		try {
			userId = ConfigStore.getValue(AppConstants.USER_ID, getActivity())
					.toString();
		} catch (Exception e) {

		}
		// rootView from onCreateView must already exist, since initViews looks up its children
		// there.
		initViews();
		ShowMoocActivity activity = (ShowMoocActivity) getActivity();
		presenter = new ContentLoader();
		// Looked up through the activity's view hierarchy, not through rootView.
		listView = (PinnedSectionListView) getActivity().findViewById(AppResources.IdResources.pinnedListview);

		adapter = new ChapterAdapter(this,getActivity(),items);

		listView.setAdapter(adapter);

		listView.setShadowVisible(false);
		listView.setOnItemClickListener(this);

		// course must be set before loadChapters, which reads its id.
		course = activity.getCourse();

		loadChapters();

		new LearningRecordService();

		super.onActivityCreated(savedInstanceState);
	}


	/**
	 * Scans chapters in order and plays the first section whose item type is video, skipping null
	 * chapters and null sections. It stops after one match and does nothing if there is none.
	 */
	public void playFirstVideo(List<Chapter> chapters) {
		for (Chapter chapter : chapters) {
			if (chapter == null) {
				continue;
			}
			for (StudyItem item : (List<StudyItem>) chapter.getSections()) {
				if (item == null) {
					continue;
				}
				if (item.getItemType() == ItemType.MC_VIDEO_TYPE) {
					    // Before switching, rolls the outgoing section's displayed status back: a
					    // never-played section becomes PLAYED, and any other takes its saved play
					    // status, which undoes a PLAYING highlight.
					    if(currentSection != null && currentSection.getPlayStatus() == StudyItem.SectionStatus.MC_SECTION_UNPLAY){
							currentSection.setSectionStatus(StudyItem.SectionStatus.MC_SECTION_PLAYED);
						}else{
							currentSection.setSectionStatus(currentSection.getPlayStatus());
						}
						currentSection = item;

					((ShowMoocActivity)getActivity()).playSection(item);

					adapter.notifyDataSetChanged();

					return;
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the list view is later found through the activity.
		rootView = inflater.inflate(AppResources.LayoutResources.chapter_listview_layout, null);
		return rootView;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
		// on a mobile network, playback depends on the user's non-wifi setting
		if (NetworkUtils.getNetworkStatus(getActivity()) == NetworkTypes.NetworkStatus.MC_NETWORK_STATUS_WWAN) {
			// Mobile playback disabled: only an OK alert is shown and nothing plays.
			if (!PreferenceHelper.getInstance(getActivity(), AppConstants.SETTING_PREFS).getBoolean(AppConstants.ALLOW_MOBILE_PLAY)) {
				new DialogHelper().showOkDialog(getActivity(), getActivity().getResources().getString(AppResources.StringResources.wifi_not_use_alert));
				return;
			} else {
				if (PreferenceHelper.getInstance(getActivity(),AppConstants.SETTING_PREFS).getBoolean(AppConstants.ALLOW_MOBILE_PLAY)) {
					// Mobile playback allowed: the section plays only after the user confirms the
					// data-charge warning. Button 1 plays and closes the dialog, and button 0 just
					// closes it.
					final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), 1, "您在使用非wifi网络，播放将产生流量费用");
					confirmDialog.setCancelable(false);
					confirmDialog.setButtonListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							playItem(parent,position);
							confirmDialog.dismiss();
						}
					}, 1);
					confirmDialog.setButtonListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
						}
					}, 0);
					confirmDialog.show();
				}
			}
		}else{
			// Wifi and no connection both go straight to playItem, which handles the offline case.
			playItem(parent,position);
		}



	}


	private void playItem(AdapterView<?> parent, int position){
		// Header rows carry no section, so tapping them does nothing.
		ChapterItem item = (ChapterItem) parent.getAdapter().getItem(position);
		if (item != null) {
			if (item.getSection() != null) {
				String url = ((ShowMoocActivity) this.getActivity()).getPlayUrl(item.getSection());
				// Offline, the URL from the activity is played directly unless it equals "notNet".
				// In that case playback stops and a no-network toast is shown. currentSection is
				// not updated on this path.
				if (!NetworkUtils.isNetworkAvailable(getActivity())) {
					if(url.equals("notNet")){
						((ShowMoocActivity) this.getActivity()).player.stopPlayback();
						ToastUtil.show(this.getActivity(), this.getResources().getString(AppResources.StringResources.download_nonetwork_label));

					}else{
						((ShowMoocActivity) this.getActivity()).player.playUrl(url);
					}

				} else {
					if (item.getSection() != null) {
						StudyItem studyItem = item.getSection();
						// Same roll-back as in playFirstVideo, done before currentSection moves to
						// the tapped section.
						if(currentSection != null && currentSection.getPlayStatus() == StudyItem.SectionStatus.MC_SECTION_UNPLAY){
							currentSection.setSectionStatus(StudyItem.SectionStatus.MC_SECTION_PLAYED);
						}else{
							currentSection.setSectionStatus(currentSection.getPlayStatus());
						}
						currentSection = studyItem;
						((ShowMoocActivity) this.getActivity()).playSection(item.getSection());
					}

				}
			}

		}
	}

	/**
	 * Reloads only when a course is already set and its id differs. The new course is re-read from
	 * the activity, so the argument is used only for the id comparison.
	 */
	public void onCourseChanged(Course course) {
		// reload only when a different course was selected
		if (this.course != null && this.course.getId() != course.getId()) {
			this.course = ((ShowMoocActivity) getActivity()).getCourse();
			presenter.loadChapterList(this.course.getId(), userId,this,getActivity());
		}
	}


	/**
	 * Records visibility for isUserVisible, then returns early when detached or hidden and does
	 * nothing further.
	 */
	public void setUserVisible(boolean userVisible) {
		int section_page_name = AppResources.StringResources.section_page_name;
		this.userVisible = userVisible;

		if (getActivity() == null || !isAdded()) {
			return;
		}

		if (!userVisible) {
			return;
		}

	}

	/**
	 * Shows the progress bar and wires the reload panel. The panel's click acts only when
	 * showError has set reloadPending: it hides the panel, spins loadingImage and fetches again.
	 */
	private void initViews() {

		loadingAnimation = AnimationUtils.loadAnimation(MoocApplication.getAppContext(), AppResources.AnimResources.dialog_loading_anim);
		loadingBar = (ProgressBar) rootView.findViewById(AppResources.IdResources.pb_loading);
		loadingText = (TextView) rootView.findViewById(AppResources.IdResources.tv_loading);
		reloadLayout = (LinearLayout) rootView.findViewById(AppResources.IdResources.ll_reloading);
		reloadImage = (ImageView) rootView.findViewById(AppResources.IdResources.iv_reloading);
		emptyView = (TextView) rootView.findViewById(AppResources.IdResources.empty_data);

		loadingBar.setVisibility(View.VISIBLE);
		loadingImage = (ImageView) rootView.findViewById(AppResources.IdResources.iv_cloading);
		reloadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reloadPending) {
					reloadPending = false;
					reloadLayout.setVisibility(View.GONE);
					loadingImage.setVisibility(View.VISIBLE);
					loadingImage.startAnimation(loadingAnimation);
					loadChapters();
				}
			}
		});
	}

	@Override
	public void onResult(ApiResult2 result, List chapters) {
		handleLoadResult(result, chapters);
	}

	private void handleLoadResult(ApiResult2 result, List chapters) {
		if (loadingBar != null) {
			loadingBar.setVisibility(View.GONE);
		}
		// SUCCESS and EMPTY both count as finished loads, so the reload panel and spinner are
		// hidden.
		if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS || result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_EMPTY) {
			reloadLayout.setVisibility(View.GONE);
			loadingImage.clearAnimation();
			loadingImage.setVisibility(View.GONE);
		}

		// chapters must be non-null here. An empty list shows the empty-data view whatever the
		// result code.
		if(chapters.size() == 0){
			emptyView.setVisibility(View.VISIBLE);
		}else {
			emptyView.setVisibility(View.GONE);
		}

		if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {

			// Stores the list before buildItems, which reads this.chapters.
			this.chapters = chapters;
			dataLoaded = true;
			buildItems();
		} else if (result.getResultCode() != Response.ResultCode.MC_RESULT_CODE_EMPTY) {
			// For other failures, a server message is shown as a toast first. Otherwise a network
			// failure shows the reload panel with a check-network prompt, and any other failure
			// shows the panel with its current text plus a load-failed toast.
			if (result.getResultCode() != Response.ResultCode.MC_RESULT_CODE_EMPTY && result.hasMessage()) {
				ToastUtil.show(getActivity(), result.getMessage());
			} else if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
				showError("请检查您的网络");
			} else {
				showError(null);
				ToastUtil.show(getActivity(), "加载失败");
			}
		}
	}


	/**
	 * Switches to the reload panel; a null message keeps whatever loadingText already says.
	 */
	private void showError(String message) {
		loadingImage.clearAnimation();
		loadingImage.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		if (message != null) {
			loadingText.setText(message);
		}

		reloadPending = true;
	}

	/**
	 * Flattens chapters into rows: one header row per chapter, typed first-level or second-level,
	 * followed by one normal row per section. For example, chapter A with two sections and chapter
	 * B with one section give five rows: A, A1, A2, B, B1.
	 */
	private void buildItems() {
		items.clear();
		List<ChapterItem> items = new ArrayList<ChapterItem>();

		HashMap<String, List<StudyItem>> itemTypeMap = new HashMap<String, List<StudyItem>>();
		int sectionNum = 0;
		for (Chapter chapter : chapters) {
			if(chapter == null){
				continue;
			}

			ChapterItem chapterTitleItem = new ChapterItem();
			List<StudyItem> sectionList = chapter.getSections();
			if(chapter.isFirstLevel()){
				chapterTitleItem.setType(ChapterAdapter.TYPE_FIRST_SECTION);
			}else{
				chapterTitleItem.setType(ChapterAdapter.TYPE_SECOND_SECTION);
			}

			chapterTitleItem.setChapter(chapter);
			items.add(chapterTitleItem);

			for (StudyItem section : sectionList) {
				// The first section seen becomes currentSection if none is set yet, so later
				// roll-backs have a starting section.
				if(currentSection == null){
					currentSection = section;
				}
				ChapterItem item = new ChapterItem();
				item.setType(ChapterAdapter.TYPE_NORMAL_SECTION);
				item.setChapter(chapter);
				// Sections without a status start as UNPLAY. The status is then copied into
				// playStatus as the value to restore after a PLAYING highlight.
				if(section.getSectionStatus() == null){
					section.setSectionStatus(StudyItem.SectionStatus.MC_SECTION_UNPLAY);
				}

				// SCORM items get the SCORM content type; every other item type is treated as SFP.
				if(section.getItemType() == ItemType.MC_SCORM_TYPE){
					item.setContentType(ResourceType.MC_SCORM_TYPE);
				}else{
					item.setContentType(ResourceType.MC_SFP_TYPE);
				}

				section.setPlayStatus(section.getSectionStatus());
				section.setScore(chapter.getScore());
				item.setSection(section);
				items.add(item);
				sectionNum++;

			}
		}

		// Copies the local rows into the field list the adapter holds, then redraws.
		this.items.addAll(items);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Marks the playing section. It uses the activity's current section, falls back to
	 * currentSection, and sets the first row with a matching section id to PLAYING.
	 */
	public void highlightPlaying() {
		if (this.getActivity() != null) {
			StudyItem sectionItem = ((ShowMoocActivity) getActivity()).getCurrentSection();
			if (sectionItem == null) {
				sectionItem = this.currentSection;
			}
			if (sectionItem != null) {
				for (int i = 0; i < this.items.size(); i++) {
					ChapterItem item = this.items.get(i);
					if (item.getSection() == null) {
						continue;
					}

					if (item.getSection().getId() == sectionItem.getId()) {
						item.getSection().setSectionStatus(StudyItem.SectionStatus.MC_SECTION_PLAYING);
						adapter.notifyDataSetChanged();
						// If the row is already on screen, the list is not scrolled. Otherwise it
						// is scrolled so two rows sit above it: row 7 selects row 5, and row 1
						// selects row 0.
						if (i >= listView.getFirstVisiblePosition() && i <= listView.getLastVisiblePosition()) {
							return;
						}
						listView.setSelection(Math.max(0, i - 2));
						return;
					}
				}
			}
		}
	}

	/**
	 * SCORM items go through ScormRecordSync to sync their section records before opening.
	 */
	public void openSection(StudyItem item) {
		ScormRecordSync.syncSectionRecords(item,alertHelper,getActivity(),true);
	}

	/**
	 * Video and courseware items tapped on their icon sync the study record and then open.
	 */
	public void openItem(ChapterItem item) {
		ScormRecordSync.syncStudyRecordThenOpen(item,alertHelper,getActivity(),true);
	}

	/**
	 * Results arrive through onResult, with this fragment passed as the callback.
	 */
	private void loadChapters() {
		presenter.loadChapterList(course.getId(), userId,this,getActivity());
	}


	/**
	 * Draws each ChapterItem with one layout that holds chapter, lesson and section sub-layouts,
	 * showing only the one that matches the item's type. It reads the list passed in, so changes
	 * to the fragment's items appear after notifyDataSetChanged.
	 */
	class ChapterAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

		/**
		 * Type codes set by buildItems: 1 is a chapter header, 2 a second-level header and 0 a
		 * section row.
		 */
		public final static int TYPE_FIRST_SECTION = 1;

		public final static int TYPE_SECOND_SECTION = 2;
		public final static int TYPE_NORMAL_SECTION = 0;


		private LayoutInflater inflater = null;

		private Context context;

		private List items;

		public ChapterAdapter(ChapterFragment chapterFragment, Context context, List items) {
			this.context = context;
			this.items = items;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}


		@Override
		public int getItemViewType(int position) {
			ChapterItem item = (ChapterItem) getItem(position);
			return item.getViewType();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View layout = null;
			ViewHolder holder = null;
			// New rows wrap the inflated item layout in a LinearLayout and cache the child views
			// in a ViewHolder tag. Recycled rows reuse them, so every branch below must set the
			// visibility of each sub-layout.
			if (convertView == null) {
				holder = new ViewHolder();
				layout = new LinearLayout(this.context);

				this.inflater.inflate(AppResources.LayoutResources.chapter_item_layout, (ViewGroup) layout);
				holder.sectionName = (TextView) layout.findViewById(AppResources.IdResources.section_name);
				holder.chapterName = (TextView) layout.findViewById(AppResources.IdResources.chapter_name);
				holder.downloadChecked = (ImageView) layout.findViewById(AppResources.IdResources.download_checked);
				holder.learnedStatus = (ImageView) layout.findViewById(AppResources.IdResources.learned_status);
				holder.chapterLayout = (LinearLayout) layout.findViewById(AppResources.IdResources.chapter_layout);
				holder.sectionLayout = (RelativeLayout) layout.findViewById(AppResources.IdResources.section_layout);
				holder.sectionLine = layout.findViewById(AppResources.IdResources.section_line);
				holder.mediaDuration = (TextView) layout.findViewById(AppResources.IdResources.media_duration);
				holder.scormDuration = (ImageView) layout.findViewById(AppResources.IdResources.scom_duration);
				holder.lessonName = (TextView) layout.findViewById(AppResources.IdResources.lesson_name);
				holder.lessonLayout = (LinearLayout) layout.findViewById(AppResources.IdResources.lesson_layout);
				layout.setTag(holder);
			} else {
				layout = convertView;
				holder = (ViewHolder) layout.getTag();
			}

			final ChapterItem item = (ChapterItem) getItem(position);
			Chapter chapter = item.getChapter();
			List<StudyItem> studyItems = chapter.getSections();

			//章
			if(item.getType()==1){
				holder.chapterLayout.setVisibility(View.VISIBLE);
				holder.chapterName.setText(item.getChapter().getName());
				holder.sectionLayout.setVisibility(View.GONE);
				holder.lessonLayout.setVisibility(View.GONE);
			}

			//节
			else if(item.getType()==2){
				holder.lessonLayout.setVisibility(View.VISIBLE);
				holder.lessonName.setText(item.getChapter().getName());
				holder.sectionLayout.setVisibility(View.GONE);
				holder.chapterLayout.setVisibility(View.GONE);
			}else{
				final StudyItem section = item.getSection();
				holder.sectionLayout.setVisibility(View.VISIBLE);
				holder.sectionName.setText(section.getTitle());
				holder.chapterLayout.setVisibility(View.GONE);
				holder.lessonLayout.setVisibility(View.GONE);
				int num = section.getItemType().getIndex();

				Logger.info(TAG,"ChapterFragment  num  ="+num);

				// drawable level: four play states per resource type
				if (section.getSectionStatus() == StudyItem.SectionStatus.MC_SECTION_UNPLAY) {
					holder.learnedStatus.getDrawable().setLevel(num*4+0);
					holder.sectionName.setTextAppearance(context, AppResources.StyleResources.SectionNameTextStyle);
				} else if (section.getSectionStatus() == StudyItem.SectionStatus.MC_SECTION_PLAYING) {
					holder.learnedStatus.getDrawable().setLevel(num*4+1);
					holder.sectionName.setTextAppearance(context, AppResources.StyleResources.SectionSelectNameTextStyle);
				} else if (section.getSectionStatus() == StudyItem.SectionStatus.MC_SECTION_PLAYED) {
					holder.learnedStatus.getDrawable().setLevel(num*4+2);
					holder.sectionName.setTextAppearance(context, AppResources.StyleResources.SectionNameTextStyle);
				} else if (section.getSectionStatus() == StudyItem.SectionStatus.MC_SECTION_FINISH) {
					holder.learnedStatus.getDrawable().setLevel(num*4+3);
					holder.sectionName.setTextAppearance(context, AppResources.StyleResources.SectionNameTextStyle);
				} else {
					holder.learnedStatus.getDrawable().setLevel(num*4+0);
					holder.sectionName.setTextAppearance(context, AppResources.StyleResources.SectionNameTextStyle);
				}

				// Only video, SCORM and courseware sections show the tappable icon; its listener
				// captures this row's section and item.
				if (section.getItemType() == ItemType.MC_VIDEO_TYPE || section.getItemType()==ItemType.MC_SCORM_TYPE||section.getItemType()==ItemType.MC_COURSEWARE_TYPE) {
					holder.scormDuration.setVisibility(View.VISIBLE);
					holder.scormDuration.setImageDrawable(ChapterFragment.this.getActivity().getResources().getDrawable(AppResources.DrawableResources.tree_ec1));
					holder.scormDuration.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (section.getItemType() == ItemType.MC_SCORM_TYPE) {
								openSection((StudyItem) section);
							} else {
								openItem((ChapterItem) item);
							}

						}
					});
				} else {
					holder.scormDuration.setVisibility(View.GONE);
				}

				// The separator line is visible only under the very last row.
				if (position == getCount() - 1) {
					holder.sectionLine.setVisibility(View.VISIBLE);
				} else {
					holder.sectionLine.setVisibility(View.INVISIBLE);
				}
			}

			return layout != null ? layout : convertView;
		}

		class ViewHolder {
			TextView extraText;
			TextView sectionName;
			TextView chapterName;
			ImageView downloadChecked;
			ImageView learnedStatus;
			LinearLayout chapterLayout;
			TextView lessonName;
			LinearLayout lessonLayout;
			RelativeLayout sectionLayout;
			View sectionLine;
			TextView mediaDuration;
			ImageView scormDuration;

		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only view type 1, the chapter header, stays pinned at the top while scrolling.
			if (viewType == 1) {
				return true;
			}
			return false;
		}
	}

}
