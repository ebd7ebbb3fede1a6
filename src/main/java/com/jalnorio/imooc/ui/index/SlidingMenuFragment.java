/*
 * Runs the app's sliding side menu and keeps it in step with login state and study-record syncing.
 * onActivityCreated looks up the menu rows in the host activity's view tree and routes their
 * clicks to onClick. It shows the user header and registers a broadcast receiver for login,
 * logout, avatar and message events, then starts a quiet sync. onClick marks the chosen row, takes
 * that row's content fragment from the shared SparseArray cache or creates it, sets up one of the
 * two title bars, and passes the fragment to the host's changeFragment. syncData uploads stored
 * chapter records in the background and counts the replies in static counters. finishSync then
 * runs the SCORM sync and posts the result to uiHandler, which stops the spinning icon and shows a
 * toast. The host activity must be an MCFragmentChangeActivity, since several paths cast to it.
 */
package com.jalnorio.imooc.ui.index;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calvotra.mooc.R;

import com.jalnorio.imooc.model.UserProfile;
import com.jalnorio.imooc.logic.service.UserProfileService;
import com.jalnorio.imooc.ui.allcourse.AllCourseFragment;
import com.jalnorio.imooc.ui.setting.SettingFragment;
import com.zaldevo.base.common.enums.UserType;
import com.zaldevo.base.listener.ResultListener;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.imooc.logic.cache.ImageCacheInitializer;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.store.StudyRecordStore;
import com.zaldevo.imooc.logic.login.LoginManager;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.CourseChapter;
import com.zaldevo.imooc.logic.model.CourseType;
import com.zaldevo.imooc.logic.model.StudyRecordResult;
import com.zaldevo.imooc.logic.model.UserInfo;
import com.zaldevo.imooc.logic.service.AsyncJob;
import com.zaldevo.imooc.logic.service.CacheTaskCallback;
import com.zaldevo.imooc.logic.service.LearningRecordService;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.ui.download.DownloadCourseListFragment;
import com.zaldevo.imooc.ui.fragment.CourseListFragment;
import com.zaldevo.imooc.ui.homework.MCHomeworkCourseListFragment;
import com.zaldevo.imooc.ui.homework.MCMyHomeWorkSearchActivity;
import com.zaldevo.imooc.ui.mymooc.EmptyFragment;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;
import com.zaldevo.imooc.ui.note.MyNoteFragment;
import com.zaldevo.imooc.ui.notice.NoticeListFragment;
import com.zaldevo.imooc.ui.question.MyQuestionFragment;
import com.zaldevo.imooc.ui.scorm.ScormRecordSync;
import com.zaldevo.imooc.ui.search.MCAllCourseSearchActivity;
import com.zaldevo.imooc.ui.search.MCMyNoteSearchActivity;
import com.zaldevo.imooc.ui.search.MCMyQuestionSearchActivity;
import com.zaldevo.imooc.ui.showmooc.CourseLauncher;
import com.zaldevo.imooc.ui.view.CircleImageView;
import com.zaldevo.imooc.ui.view.CourseTypeView;
import com.zaldevo.imooc.ui.view.SlidingTitileAndSearchView;
import com.zaldevo.imooc.ui.view.SlidingTitileView;
import com.zaldevo.uikit.util.ScreenUtil;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint suppression covers the constructor that takes a SparseArray. Only that constructor sets
 * up the cache, listeners, receiver and dataHandler; the empty constructor leaves them all null.
 */
@SuppressLint("ValidFragment")
public class SlidingMenuFragment extends Fragment implements View.OnClickListener, ResultListener, ResultCallback,
		CourseTypeView.OnCourseTypeClickListener {

	/**
	 * Holds the course types picked in the CourseTypeView, keyed by the key passed to
	 * onCourseTypeClick; that method is the only place it is filled.
	 */
	private Map courseMap;
	/**
	 * Is true while the course-type overlay frame counts as shown; showFrame sets it, and onClick
	 * reads it to hide the frame before switching rows.
	 */
	private boolean frameVisible;
	/**
	 * Picks the rotation direction in rotateArrow. Starting at true makes the first rotation run
	 * from 0 to -180 degrees.
	 */
	private boolean arrowExpanded;
	/**
	 * 标记是否刚选择了课程类型。
	 */
	private boolean courseChosen;
	/**
	 * Holds the last row title set by onClick; the all-course branch shows it only when no course
	 * type has been picked into selectedTitle.
	 */
	private String title;
	private SlidingTitileView titleView;
	private ImageView arrowImage;
	private ImageView newImage;
	private FrameLayout frameLayout;
	private CourseTypeView courseTypeView;
	private RelativeLayout myCourseLayout;
	private RelativeLayout allCourseLayout;
	private RelativeLayout downloadLayout;
	private RelativeLayout syncLayout;
	private RelativeLayout settingLayout;
	private RelativeLayout testLayout;
	private RelativeLayout homeworkLayout;
	private RelativeLayout questionLayout;
	/**
	 * Holds the content fragment chosen by the latest click. The search listeners branch on its
	 * runtime type to pick which search activity to open.
	 */
	private Fragment currentFragment;
	/**
	 * Maps menu row view ids to content fragments. It is the same SparseArray the creator passed
	 * in, so fragments created here stay visible to the creator and are reused on later clicks.
	 */
	private SparseArray fragmentCache;
	private CircleImageView avatar;
	private TextView nicknameView;
	private LinearLayout nicknameLayout;
	private ImageView loginPic;
	/**
	 * Read in onActivityCreated; switchMenuItem changes no styling while it is null or empty.
	 */
	String packageName;
	private SlidingTitileAndSearchView searchTitleView;

	/**
	 * Needed by the framework to recreate the fragment. It initializes nothing, so the fields set
	 * by the other constructor stay null.
	 */
	public SlidingMenuFragment() {
	}

	/**
	 * Seeds currentFragment with whatever the cache holds under the all-course row id.
	 * onActivityCreated later replaces it.
	 */
	public SlidingMenuFragment(SparseArray fields) {
		courseMap = new HashMap();
		title = "";
		currentFragment = (Fragment) fields.get(R.id.allcourse_layout);
		// Starting from the anonymous id makes the fragment treat the user as logged out until
		// ConfigStore is read in onActivityCreated.
		userId = AppConstants.ANONYMOUS_USER_ID;
		arrowExpanded = true;
		courseChosen = false;

		// Search button of the plain title bar: it opens the search activity that matches the
		// current content type. For any other type, or when currentFragment is null, it does
		// nothing.
		rightListener = new SlidingTitileView.OnRightClickListener() {
			@Override
			public void onRightClick() {
				if (currentFragment != null){
					if(currentFragment instanceof MyNoteFragment){
						Intent intent = new Intent(getActivity(),MCMyNoteSearchActivity.class);
						getActivity().startActivity(intent);
					}else if(currentFragment instanceof AllCourseFragment || currentFragment instanceof CourseListFragment){
						Intent intent = new Intent(getActivity(),MCAllCourseSearchActivity.class);
						getActivity().startActivity(intent);
					}else if(currentFragment instanceof MyQuestionFragment){
						Intent intent = new Intent(getActivity(),MCMyQuestionSearchActivity.class);
						getActivity().startActivity(intent);
					}else if(currentFragment instanceof MCHomeworkCourseListFragment){
						getActivity().startActivity(new Intent(getActivity(), MCMyHomeWorkSearchActivity.class));
					}
				}
			}
		};

		// Reacts only while the content is an AllCourseFragment. It casts the host to
		// MCFragmentChangeActivity and shows that activity's filter popup at its filterAnchor.
		rightTextListener = new SlidingTitileAndSearchView.OnRightTextClickListener() {
			
			@Override
			public void onRightTextClick() {
				
				if(currentFragment instanceof AllCourseFragment){
					MCFragmentChangeActivity act = (MCFragmentChangeActivity) getActivity();
					act.filterPopup.show(act.filterAnchor);
				}
			}
		};

		// Middle tap on the search title bar. It follows the same mapping as rightListener but has
		// no entries for CourseListFragment or the homework list.
		searchMidListener = new SlidingTitileAndSearchView.OnMidClickListener() {
			
			@Override
			public void onMidClick() {
				if (currentFragment != null){
					if(currentFragment instanceof MyNoteFragment){
						Intent intent = new Intent(getActivity(),MCMyNoteSearchActivity.class);
						getActivity().startActivity(intent);
					}else if(currentFragment instanceof AllCourseFragment){
						Intent intent = new Intent(getActivity(),MCAllCourseSearchActivity.class);
						getActivity().startActivity(intent);
					}else if(currentFragment instanceof MyQuestionFragment){
						Intent intent = new Intent(getActivity(),MCMyQuestionSearchActivity.class);
						getActivity().startActivity(intent);
					}
				}
			}
		};

		// Receives the ApiResult2 that onResult(ApiResult2, List) posts with a 500 ms delay. A
		// success code ends with no action. Any other code shows a toast of the result message,
		// but only if the code is not EMPTY and isShowMessage is true.
		dataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ApiResult2 result = ((ApiResult2) msg.obj);
				if (result
						.getResultCode() != Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
					if (result.getResultCode() != Response.ResultCode.MC_RESULT_CODE_EMPTY) {
						if (result.isShowMessage()) {
							ToastUtil.show(getActivity(),result.getMessage());
						} 
					}
					// The early return keeps failures apart from the success path, which falls
					// through to the end with nothing further to do.
					super.handleMessage(msg);
					return;
				}
				
			}
		};

		/**
		 * 监听登录、注销、头像更新和新消息的广播。<br>
		 * 有新消息则弹出小红圆点
		 */
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each branch compares the action string with one of the actions registered in
				// onActivityCreated; an action that matches none of them is ignored.
				if (intent.getAction().equals(AppConstants.ACTION_LOGIN)) {
					loadUserInfo();
				} else if (intent.getAction().equals(AppConstants.ACTION_LOGOUT)) {
					// clearUserInfo rereads userId from ConfigStore first, so updateNewMark then
					// judges the red dot against the freshly stored id.
					clearUserInfo();
					updateNewMark();
				} else if (intent.getAction().equals(AppConstants.ACTION_AVATAR_CHANGED)) {
					// A local avatar file wins over the URL. loadUserInfo and onActivityCreated
					// store a null path after fetching the profile, so in that case this branch
					// loads the URL instead.
					String avatarPath = ConfigStore.getAvatarPath(context);
					if (avatarPath != null) {

						Bitmap avatarImage = BitmapFactory.decodeFile(avatarPath);
						avatar.setImageBitmap(avatarImage);
					} else {
						String localUrl = ConfigStore.getAvatarUrl(context);
						avatar.setImageUrl(localUrl);
					}
				} else if (intent.getAction().equals(AppConstants.ACTION_MESSAGE_CHANGED)
						|| intent.getAction().equals(AppConstants.ACTION_NOTICE_CHANGED)) {
					updateNewMark();
				}
			}
		};

		// The field stores the caller's SparseArray object itself, so fragments created here are
		// visible to the caller as well.
		fragmentCache = fields;
	}

	/**
	 * Each of these holds one menu row's label. resetTextColors recolors all ten labels whenever a
	 * row is selected.
	 */
	private TextView myCourseLabel;
	private TextView allCourseLabel;
	private TextView downloadLabel;
	private TextView noteLabel;
	private TextView messageLabel;
	private TextView settingLabel;
	private TextView questionLabel;
	private TextView testLabel;
	private TextView homeworkLabel;
	private TextView syncLabel;
	/**
	 * Each of these holds one menu row's icon. In the second styling scheme, resetIcons swaps
	 * these drawables between their off and on variants.
	 */
	private ImageView settingIcon;
	private ImageView myCourseIcon;
	private ImageView allCourseIcon;
	private ImageView downloadIcon;
	private ImageView messageIcon;
	private ImageView noteIcon;
	private ImageView questionIcon;
	private ImageView testIcon;
	private ImageView homeworkIcon;
	private ImageView syncIcon;
	/**
	 * Each of these holds one row's selection marker. showOnlyIcon hides all ten and then shows
	 * the marker of the chosen row.
	 */
	private ImageView allCourseImage;
	private ImageView myCourseImage;
	private ImageView downloadImage;
	private ImageView messageImage;
	private ImageView noteImage;
	private ImageView questionImage;
	private ImageView settingImage;
	private ImageView testImage;
	private ImageView homeworkImage;
	private ImageView syncImage;
	private RelativeLayout messageLayout;
	private RelativeLayout noteLayout;

	/**
	 * Holds the user id stored under KEY_USER_ID, or ANONYMOUS_USER_ID when logged out.
	 * updateNewMark and the header setup compare it against the anonymous id.
	 */
	private String userId;
	private String selectedTitle;
	/**
	 * Parsed from KEY_USER_TYPE in loadUserInfo, where a value of 1 maps to the teacher user type.
	 */
	private int userType;
	/**
	 * Holds the application context, so the sync and profile callbacks don't depend on the
	 * activity.
	 */
	private Context appContext;

	private SlidingTitileAndSearchView.OnRightTextClickListener rightTextListener;
	private SlidingTitileAndSearchView.OnMidClickListener searchMidListener;

	private SlidingTitileView.OnRightClickListener rightListener;
	
	/* 处理同步学习记录的结果 */
	Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				if (msg.what == 0) {
					int syncResult = msg.arg1;
					int flag = msg.arg2;
					ApiResult2 result = (ApiResult2) msg.obj;
					// Stops the spinner and clears syncRunning before the result is checked, so
					// the next sync can start whatever the outcome.
					syncIcon.clearAnimation();
					syncRunning = false;
					if (result.getCode()==1) {
						ToastUtil.show(appContext, "同步学习记录成功");
					} else if (result.getCode()==-1) {
						if (syncResult == 1) {
							if (flag == 1) {
								ToastUtil.showFor(getActivity(),
										"共"+totalCourseCount +"门课程，"+syncedCourseCount+"门同步成功", Toast.LENGTH_LONG);
							}else{
								ToastUtil.show(getActivity(), "没有课程需要同步");	
							}
						}
					}else {
						// Any other code expects the message as "synced,total". For example, "3,5"
						// gives 5 courses with 3 synced. With flag 1, the local counters are
						// appended. A message without a comma shows nothing.
						if(result.getMessage()!=null && result.getMessage().contains(",")){
							String[] str = result.getMessage().split(",");
							String resultStr = "共"+str[1]+"门课程，"+str[0]+"门同步成功";
							if (flag == 1) { 
								resultStr+=",还有"+totalCourseCount +"门大视频，"+syncedCourseCount+"门同步成功";
							}
							ToastUtil.showFor(getActivity(), resultStr, Toast.LENGTH_LONG);
						}
					}
				}
		}
	};

	/**
	 * These counters are static and are reset at the start of each sync that finds records, so
	 * every instance shares them; syncRunning lets this menu run only one sync at a time.
	 */
	private boolean syncRunning = false;
	private static int totalCourseCount = 0;
	private static int syncedCourseCount = 0;
	private static int answeredCourseCount = 0;

	private SlidingTitileView.OnMidClickListener midListener;

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		if (getActivity().findViewById(R.id.info_layout) == null)
			return;
		packageName = getActivity().getPackageName();
		// Each view is looked up through the activity's view tree, not through this fragment's own
		// view.
		myCourseLabel = (TextView) getActivity()
				.findViewById(R.id.label_mycourse);
		allCourseLabel = (TextView) getActivity()
				.findViewById(R.id.label_allcourse);
		downloadLabel = (TextView) getActivity()
				.findViewById(R.id.label_download);
		noteLabel = (TextView) getActivity().findViewById(R.id.label_mynote);
		messageLabel = (TextView) getActivity().findViewById(
				R.id.label_mymessage);
		settingLabel = (TextView) getActivity().findViewById(
				R.id.label_setting);
		questionLabel = (TextView) getActivity().findViewById(
				R.id.label_myquestion);
		testLabel = (TextView) getActivity().findViewById(R.id.label_mytest);
		homeworkLabel = (TextView) getActivity().findViewById(R.id.label_myhomework);
		syncLabel = (TextView) getActivity().findViewById(R.id.label_synrecord);
		settingIcon = (ImageView) getActivity()
				.findViewById(R.id.setting_icon);
		myCourseIcon = (ImageView) getActivity().findViewById(
				R.id.mycourse_icon);
		allCourseIcon = (ImageView) getActivity().findViewById(
				R.id.allcourse_icon);
		downloadIcon = (ImageView) getActivity().findViewById(
				R.id.download_icon);
		messageIcon = (ImageView) getActivity().findViewById(
				R.id.mymessage_icon);
		noteIcon = (ImageView) getActivity().findViewById(R.id.mynote_icon);
		questionIcon = (ImageView) getActivity().findViewById(
				R.id.myquestion_icon);
		testIcon = (ImageView) getActivity().findViewById(R.id.mytest_icon);
		homeworkIcon = (ImageView) getActivity().findViewById(R.id.myhomework_icon);
		syncIcon = (ImageView) getActivity().findViewById(R.id.synrecord_icon);

		allCourseLayout = (RelativeLayout) getActivity()
				.findViewById(R.id.allcourse_layout);
		myCourseLayout = (RelativeLayout) getActivity().findViewById(
				R.id.mycourse_layout);
		downloadLayout = (RelativeLayout) getActivity().findViewById(
				R.id.download_layout);
		messageLayout = (RelativeLayout) getActivity().findViewById(
				R.id.mymessage_layout);
		noteLayout = (RelativeLayout) getActivity().findViewById(R.id.mynote_layout);
		settingLayout = (RelativeLayout) getActivity().findViewById(
				R.id.setting_layout);
		questionLayout = (RelativeLayout) getActivity().findViewById(
				R.id.myquestion_layout);
		testLayout = (RelativeLayout) getActivity().findViewById(
				R.id.mytest_layout);
		homeworkLayout = (RelativeLayout) getActivity().findViewById(R.id.myhomework_layout);
		syncLayout = (RelativeLayout) getActivity().findViewById(R.id.synrecord_layout);

		RelativeLayout headLayout = (RelativeLayout) getActivity()
				.findViewById(R.id.info_layout);
		
		// Every row, the header, and later the login picture send their clicks to onClick, which
		// tells them apart by view id.
		headLayout.setOnClickListener(this);
		allCourseLayout.setOnClickListener(this);
		myCourseLayout.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		noteLayout.setOnClickListener(this);
		questionLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		testLayout.setOnClickListener(this);
		homeworkLayout.setOnClickListener(this);
		syncLayout.setOnClickListener(this);

		allCourseImage = (ImageView) getActivity().findViewById(R.id.allcourse_img);
		myCourseImage = (ImageView) getActivity().findViewById(R.id.mycourse_img);
		downloadImage = (ImageView) getActivity().findViewById(R.id.download_img);
		messageImage = (ImageView) getActivity().findViewById(R.id.mymessage_img);
		newImage = (ImageView) getActivity().findViewById(R.id.new_image);
		noteImage = (ImageView) getActivity().findViewById(R.id.mynote_img);
		settingImage = (ImageView) getActivity().findViewById(R.id.setting_img);
		testImage = (ImageView) getActivity().findViewById(R.id.mytest_img);
		homeworkImage = (ImageView) getActivity().findViewById(R.id.myhomework_img);
		syncImage = (ImageView) getActivity().findViewById(R.id.synrecord_img);
		nicknameView = (TextView) getActivity().findViewById(R.id.nickname);
		avatar = (CircleImageView) getActivity().findViewById(R.id.pic);
		nicknameLayout = (LinearLayout)getActivity().findViewById(R.id.nickname_layout);
		questionImage = (ImageView) getActivity().findViewById(R.id.myquestion_img);
		// My course starts out selected, which matches the search title bar shown further down.
		myCourseImage.setVisibility(View.VISIBLE);// 我的课程默认选中

		// 在设置用户名和头像之前，先设置其背景。
		if ( packageName != null && !packageName.equals("")) {
			// Two styling schemes are chosen by whether the package name contains a fixed marker.
			// The first tints the row background and makes the label black; the second shows the
			// "on" icon and colors the label with the theme color. switchMenuItem and
			// resetTextColors make the same choice.
			if(packageName.contains("cn.com.qhyc.mooc")){
				/*
				 * 设置“我的课程” 作为默认选项
				 */
				myCourseLayout
						.setBackgroundColor(getResources().getColor(R.color.menu_bnt_layoutbg));
				myCourseLabel.setTextColor(getActivity().getResources().getColor(R.color.black));

			}else{
				myCourseIcon.setImageResource(R.drawable.sliding_mycourse_icon_on);
				myCourseLabel.setTextColor(getActivity().getResources().getColor(
						R.color.theme_color));
				
			}
		}

		// 设置个人头像文件的大小
		ViewGroup.LayoutParams lp = avatar.getLayoutParams();
		// Keeps the avatar square at AVATAR_SIZE scaled by ScreenUtil; loadUserInfo repeats the
		// same sizing.
		lp.width = ScreenUtil.getInstance(getActivity()).scale(AppConstants.AVATAR_SIZE);
		lp.height = lp.width;
		avatar.setLayoutParams(lp);

		loginPic = (ImageView) getActivity().findViewById(R.id.login_pic);
		loginPic.setOnClickListener(this);
		// If the read throws, userId keeps its earlier value, the anonymous id set in the
		// constructor.
		try {
			userId = ConfigStore.getValue(AppConstants.KEY_USER_ID, getActivity())
					.toString();
		} catch (Exception e) {
		}

		// 设置用户名和头像
		if (userId.equals(AppConstants.ANONYMOUS_USER_ID)) {
			loginPic.setVisibility(View.VISIBLE);
			avatar.setVisibility(View.INVISIBLE);
			nicknameView.setVisibility(View.INVISIBLE);
			nicknameLayout.setVisibility(View.INVISIBLE);
		} else {
			loadUserInfo();
			// 判断是否提示新消息
			updateNewMark();
		}

		// This cast requires the host to be an MCFragmentChangeActivity; the two title bars and
		// the overlay frame come from it.
		MCFragmentChangeActivity activity = (MCFragmentChangeActivity) getActivity();
		titleView = activity.getTitleView();
		searchTitleView = activity.getSearchTitleView();
		
		searchTitleView.setOnMidListener(searchMidListener);
		searchTitleView.setOnRightTextListener(rightTextListener);
		searchTitleView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.GONE);
		
		arrowImage = titleView.getArrowImageView();
		frameLayout = activity.getFrameLayout();
		// The course-type picker is added to the host's frame and reports picks to
		// onCourseTypeClick. onDestroy unregisters its own receiver.
		courseTypeView = new CourseTypeView(getActivity());
		frameLayout.addView(courseTypeView);
		courseTypeView.setOnCourseTypeItemClick(this);
		titleView.setRightViewVisibility(true);
		
		titleView.setOnRightListener(rightListener);
		titleView.setRightViewImage(R.drawable.search);
		
		// Stores an AllCourseFragment under the my-course row id, so the first my-course click
		// reuses this instance.
		currentFragment = new AllCourseFragment();
		fragmentCache
				.put(R.id.mycourse_layout, currentFragment);

		titleView.setOnMidListener(midListener);
		IntentFilter titleIntentFilter = new IntentFilter();
		titleIntentFilter.addAction(AppConstants.ACTION_LOGIN);
		titleIntentFilter.addAction(AppConstants.ACTION_LOGOUT);
		titleIntentFilter.addAction(AppConstants.ACTION_MESSAGE_CHANGED);
		titleIntentFilter.addAction(AppConstants.ACTION_NOTICE_CHANGED);
		titleIntentFilter.addAction(AppConstants.ACTION_AVATAR_CHANGED);
		titleIntentFilter.addAction(AppConstants.ACTION_AVATAR_CHANGED);
		// The app's own broadcasts: not exported (required from API 34).
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(receiver, titleIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, titleIntentFilter);
		}
		// Lets onDestroy unregister only when registration actually happened, which the early
		// return above can skip.
		receiverRegistered = true;

		appContext = getActivity().getApplicationContext();
		// A quiet sync with type 0 skips the no-network toast, and results coded -1 show no toast.
		syncData(0);
		// This local variable shadows the field and holds the login account, not the user id; the
		// field keeps the id read above.
		String userId = ConfigStore.getValue(AppConstants.KEY_LOGIN_ACCOUNT,
				appContext).toString();
		if (userId != null && !"".equals(userId)) {
			UserProfileService userService = new UserProfileService();
			// Caches the fetched avatar URL, gender and signature, and clears the local avatar
			// path so later avatar updates use the URL.
			userService.loadUserProfile(new ResultCallback() {
				@Override
				public void onResult(ApiResult2 result,
						List datas) {
					if (datas != null && datas.size() > 0) {
						UserProfile user = (UserProfile) datas.get(0);
						ConfigStore.saveAvatarUrl(
								user.getAvatar(), appContext);	
						ConfigStore.saveGender(user.getMale(),
								appContext);
						ConfigStore.saveAvatarPath(null, appContext);
						ConfigStore.saveSignature(user.getSign(),
								appContext);
						avatar.setImageUrl(user.getAvatar());
					}
				}
			}, getActivity());

		}
	}

	private BroadcastReceiver receiver;
	private boolean receiverRegistered;

	@Override
	public void onClick(View v) { 
		// Rows that only sync or ask for login leave this null, so the switchFragment call at the
		// end is skipped and the current content stays.
		currentFragment = null;
		if (frameVisible && frameLayout != null) {
			frameLayout.setVisibility(View.GONE);
			showFrame(false, frameLayout, null);
		}

		if (titleView.getArrowImageView() != null) {
			titleView.getArrowImageView().clearAnimation();
		}
		switch (v.getId()) {
		// The sync row is highlighted and starts a user-started sync; it never changes the content
		// fragment.
		case R.id.synrecord_layout:
			switchMenuItem(syncLabel, syncImage, syncLayout, syncIcon,
					R.drawable.sliding_update_icon_on);
			syncData(1);
			break;
		case R.id.mytest_layout:
			// When logged out, login is started with this fragment as the callback. Its onResult
			// then forwards the result to dataHandler.
			if (isLoggedIn()) {
				switchMenuItem(testLabel, testImage, testLayout, testIcon,
						R.drawable.sliding_question_icon_on);

				currentFragment = (Fragment) fragmentCache.get(v.getId());
				if (currentFragment == null) {
					currentFragment = new EmptyFragment();
					fragmentCache.put(v.getId(), currentFragment);
				}
				if (ConfigStore.hasFriendList(getActivity())) {
					titleView.setRightViewImage(R.drawable.friend_list_bg);
				}
				titleView.setRightViewImage(0);
				titleView.setRightViewVisibility(false);
				titleView.setMidViewText("我的自测");
				titleView.setArrowImageVisibility(false);
				titleView.setOnMidListener((SlidingTitileView.OnMidClickListener) null);

			} else {
				LoginManager.getInstance().login(getActivity(), this);
			}
			break;
		// No login is needed here. The title shows the picked course-type name if there is one,
		// otherwise the row title.
		case R.id.allcourse_layout:
			switchMenuItem(allCourseLabel, allCourseImage, allCourseLayout, allCourseIcon,
					R.drawable.sliding_allcourse_icon_on);
			
			title = getString(R.string.allcourse);
			currentFragment = (Fragment) fragmentCache.get(v.getId());
			if (currentFragment == null) {
				currentFragment = new CourseListFragment();
				fragmentCache.put(v.getId(), currentFragment);
			}

			if (!TextUtils.isEmpty(selectedTitle)) {
				titleView.setMidViewText(selectedTitle);
			} else {
				titleView.setMidViewText(title);
			}
			titleView.setArrowImageVisibility(false);
			
			titleView.setRightViewImage(R.drawable.search);
			titleView.setRightViewVisibility(true);
			titleView.setOnRightListener(rightListener);
			titleView.setOnMidListener(midListener);
			
			// Only one of the two title bars is visible at a time: this row uses the plain bar.
			titleView.setVisibility(View.VISIBLE);
			searchTitleView.setVisibility(View.GONE);
			
			break;
		case R.id.mycourse_layout:
			title = getString(R.string.mycourse);
			// The login check comes before switchMenuItem, so while login is asked for, the
			// highlight stays on the previous row.
			if (!isLoggedIn()) {
				LoginManager.getInstance().login(getActivity(), this);
				break;
			}
			switchMenuItem(myCourseLabel, myCourseImage, myCourseLayout, myCourseIcon,
					R.drawable.sliding_mycourse_icon_on);

			currentFragment = (Fragment) fragmentCache.get(v.getId());
			if (currentFragment == null) {
				currentFragment = new AllCourseFragment();
				fragmentCache.put(v.getId(), currentFragment);
			}
			
			//设置SlidingTitileAndSearchView
			titleView.setVisibility(View.GONE);
			searchTitleView.setVisibility(View.VISIBLE);
			searchTitleView.setOnMidListener(searchMidListener);
			searchTitleView.setOnRightTextListener(rightTextListener);
			break;
		case R.id.download_layout:
			switchMenuItem(downloadLabel, downloadImage, downloadLayout, downloadIcon,
					R.drawable.sliding_download_icon_on);

			// Downloads need no login and get a plain title bar with no search button.
			titleView.setRightViewVisibility(false);
			titleView.setMidViewText(getString(R.string.download));
			currentFragment = (Fragment) fragmentCache.get(v.getId());
			titleView.setArrowImageVisibility(false);
			titleView.setOnMidListener((SlidingTitileView.OnMidClickListener) null);
			if (currentFragment == null) {
				currentFragment = new DownloadCourseListFragment();
				fragmentCache.put(v.getId(), currentFragment);
			}
			
			titleView.setVisibility(View.VISIBLE);
			searchTitleView.setVisibility(View.GONE);
			break;
		case R.id.mynote_layout:
			// The title is stored before the login check, so it changes even when login is asked
			// for instead.
			title = getString(R.string.mynote);
			if (!isLoggedIn()) {
				LoginManager.getInstance().login(getActivity(), this);
				break;
			}
			switchMenuItem(noteLabel, noteImage, noteLayout, noteIcon,
					R.drawable.sliding_mynote_icon_on);

			currentFragment = (Fragment) fragmentCache.get(v.getId());
			if (currentFragment == null) {
				currentFragment = new MyNoteFragment();
				fragmentCache.put(v.getId(), currentFragment);
			}
			titleView.setRightViewImage(R.drawable.search);
			titleView.setRightViewVisibility(true);
			titleView.setOnRightListener(rightListener);
			titleView.setMidViewText(getString(R.string.mynote));
			titleView.setArrowImageVisibility(false);
			titleView.setOnMidListener((SlidingTitileView.OnMidClickListener) null);
			break;
		case R.id.myquestion_layout:
			title = getString(R.string.myquestion);
			if (!isLoggedIn()) {
				LoginManager.getInstance().login(getActivity(), this);
				break;
			}
			switchMenuItem(questionLabel, questionImage, questionLayout, questionIcon,
					R.drawable.sliding_question_icon_on);

			currentFragment = (Fragment) fragmentCache.get(v.getId());
			if (currentFragment == null) {
				currentFragment = new MyQuestionFragment();
				fragmentCache.put(v.getId(), currentFragment);
			}
			titleView.setRightViewImage(R.drawable.search);
			titleView.setRightViewVisibility(true);
			titleView.setOnRightListener(rightListener);
			titleView.setMidViewText(getString(R.string.myquestion));
			titleView.setArrowImageVisibility(false);
			titleView.setOnMidListener((SlidingTitileView.OnMidClickListener) null);
			break;
		case R.id.myhomework_layout:
			if (!isLoggedIn()) {
				LoginManager.getInstance().login(getActivity(), this);
				break;
			}
			// The homework row borrows the note icons. Its search button opens the homework search
			// through rightListener.
			switchMenuItem(homeworkLabel, homeworkImage, homeworkLayout, homeworkIcon,
					R.drawable.sliding_mynote_icon_on);

			currentFragment = (Fragment) fragmentCache.get(v.getId());
			if (currentFragment == null) {
				currentFragment = new MCHomeworkCourseListFragment();
				fragmentCache.put(v.getId(), currentFragment);
			}
			titleView.setRightViewImage(R.drawable.search);
			titleView.setRightViewVisibility(true);
			titleView.setOnRightListener(rightListener);
			titleView.setMidViewText("我的作业");
			titleView.setArrowImageVisibility(false);
			titleView.setOnMidListener((SlidingTitileView.OnMidClickListener) null);
			titleView.setVisibility(View.VISIBLE);
			searchTitleView.setVisibility(View.GONE);
			break;
		case R.id.setting_layout:
			switchMenuItem(settingLabel, settingImage, settingLayout, settingIcon,
					R.drawable.sliding_setting_icon_on);

			// Settings need no login; the search button is hidden and its image cleared.
			titleView.setRightViewImage(0);
			titleView.setRightViewVisibility(false);
			titleView.setMidViewText(getString(R.string.setting));
			titleView.setArrowImageVisibility(false);
			titleView.setOnMidListener((SlidingTitileView.OnMidClickListener) null);
			currentFragment = (Fragment) fragmentCache.get(v.getId());
			if (currentFragment == null) {
				currentFragment = new SettingFragment();
				fragmentCache.put(v.getId(), currentFragment);
			}
			
			titleView.setVisibility(View.VISIBLE);
			searchTitleView.setVisibility(View.GONE);
			break;
		case R.id.mymessage_layout:
			// Messages need login; the row gets a plain title bar with the right view hidden.
			if (!isLoggedIn()) {
				LoginManager.getInstance().login(getActivity(), this);
				break;
			}
			switchMenuItem(messageLabel, messageImage, messageLayout, messageIcon,
					R.drawable.sliding_message_icon_on);

			currentFragment = (Fragment) fragmentCache.get(v.getId());
			if (currentFragment == null) {
				currentFragment = new NoticeListFragment();
				fragmentCache.put(v.getId(), currentFragment);
			}
			if (ConfigStore.hasFriendList(getActivity())) {
				titleView.setRightViewImage(R.drawable.friend_list_bg);
			}
			titleView.setRightViewImage(0);
			titleView.setRightViewVisibility(false);
			titleView.setMidViewText(getString(R.string.mymessage));
			titleView.setArrowImageVisibility(false);
			titleView.setOnMidListener((SlidingTitileView.OnMidClickListener) null);
			
			titleView.setVisibility(View.VISIBLE);
			searchTitleView.setVisibility(View.GONE);
			
			break;
		case R.id.login_pic:
			// After this login attempt, loadUserInfo runs whatever result comes back, because the
			// callback ignores the result.
			LoginManager.getInstance().login(getActivity(),
					new ResultCallback() {
						@Override
						public void onResult(
								ApiResult2 result,
								List datas) {
							loadUserInfo();
						}
					});
			break;
		default:
			break;
		}
		if (currentFragment != null) {
			// The row's view id goes along with the fragment, so the host can tell which row the
			// content belongs to.
			switchFragment(currentFragment, v.getId());
		}

	}


	/**
	 * Both schemes reset the label colors and show only the chosen marker. The first then tints
	 * the row background; the second swaps in the "on" drawable given by id. With a null or empty
	 * package name nothing changes.
	 */
	private void switchMenuItem(TextView label, ImageView image, RelativeLayout layout, ImageView icon, int id) {
		if (packageName != null && !packageName.equals("")) {
			if(packageName.contains("cn.com.qhyc.mooc")){
				resetTextColors(label);
				showOnlyIcon(image);
				highlightMenuItem(layout);
			}else{
				resetTextColors(label);
				showOnlyIcon(image);
				resetIcons(icon, id);
			}
		}
	}

	/**
	 * 同步学习记录
	 * @param rType 1 表示由用户点击触发，无网络时给出提示
	 */
	private void syncData(final int rType) {
		// The network check comes first, so a sync with no network changes neither the spinner nor
		// syncRunning.
		if(!NetworkUtils.isNetworkAvailable(getActivity())){//无网络提示
			if(rType == 1)
				ToastUtil.show(getActivity(), "网络连接失败");
			return ; 
		}
		Animation operatingAnim = AnimationUtils.loadAnimation(
				MoocApplication.getAppContext(), R.anim.dialog_loading_anim);
		// Allows one sync at a time per instance. The animation is already loaded by this point,
		// but it is started only when no sync is running.
		if (syncRunning)
			return;
		syncRunning = true;
		syncIcon.startAnimation(operatingAnim);

		AsyncJob job = new AsyncJob(new CacheTaskCallback() {

			@Override
			public String doInBackground(AsyncJob asyncJob) {
		 
				// Only records with study_time above zero are uploaded. The query runs on the
				// background job and uses getActivity() there.
				final List records = StudyRecordStore.queryRecords("study_time>0",null,getActivity());
				if (records != null && records.size() > 0) {
					LearningRecordService learningService = new LearningRecordService();
					// totalCourseCount counts uploads started, answeredCourseCount the replies and
					// syncedCourseCount the successful ones.
					totalCourseCount = 0;
					syncedCourseCount = 0;
					answeredCourseCount = 0;
					for (int i = 0; i < records.size(); i++) {
						// totalCourseCount rises once per record, so it equals records.size()
						// after the loop, for example 3 for three records.
						totalCourseCount ++;
						final CourseChapter chapter = (CourseChapter) records
								.get(i);
						learningService.uploadStudyTime(chapter,
								new ResultCallback() {
									@Override
									public void onResult(
											ApiResult2 result,
											List datas) {
										// Only successful uploads count as synced. Such a chapter
										// is saved again with parent id "0" and, when the reply
										// carries data, with the server's total study time.
										if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
											syncedCourseCount++;
											// 同步完成后去掉父节点字段
											chapter.setParentCid("0");
											if (datas != null && datas.size() > 0) {
												StudyRecordResult sr = (StudyRecordResult) datas
														.get(0);
												chapter.setTotalStudyTime(sr
														.getStudyTime());
											}
											CourseLauncher.saveRecord(
													chapter,
													true, getActivity());

										}
										// Every reply, success or failure, reports here with the
										// expected count, so that failed uploads still let the
										// sync finish.
										onSyncItemFinished(
												records.size(), rType);
									}
								}, appContext);
					}

				} else {
					// With no records, finishSync gets flag true. That leaves arg2 at 0, and
					// uiHandler then reports that nothing needed syncing.
					finishSync(rType, true);
				}
				return null;
			}
		});
		job.execute(2);
	}
	
	private void onSyncItemFinished(int realRecordSize, final int rType) {
		// Finishes once, when every upload has answered.
		if (++answeredCourseCount == realRecordSize) {
			 finishSync(rType,false);
		}
	}
	
	private void finishSync(final int rType ,final boolean flag){
		// Runs the SCORM record sync after the chapter uploads and turns its result into a message
		// for uiHandler, so the view updates run on the handler's thread.
		ScormRecordSync.syncStudyRecords(getActivity(),null, new ResultCallback() {
			
			@Override
			public void onResult(ApiResult2 result, List datas) {
				//此处调用Handler修改ui
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				msg.arg1 = rType;
				msg.obj = result;
				// flag is false when chapter uploads took place; arg2 set to 1 tells uiHandler to
				// add the shared counters to its toast.
				if(!flag)
					msg.arg2 = 1;
				uiHandler.sendMessage(msg);
			}
		});
		
	}

	private void highlightMenuItem(RelativeLayout layout) {
		// Paints all ten rows white and then gives the chosen row the menu_bnt_layoutbg color;
		// this is used only by the first styling scheme.
		int defaultBg = getActivity().getResources().getColor(R.color.menu_bnt_layoutbg);
		int white = getActivity().getResources().getColor(R.color.white);
		myCourseLayout.setBackgroundColor(white);
		allCourseLayout.setBackgroundColor(white);
		downloadLayout.setBackgroundColor(white);
		noteLayout.setBackgroundColor(white);
		questionLayout.setBackgroundColor(white);
		messageLayout.setBackgroundColor(white);
		settingLayout.setBackgroundColor(white);
		testLayout.setBackgroundColor(white);
		homeworkLayout.setBackgroundColor(white);
		syncLayout.setBackgroundColor(white);

		layout.setBackgroundColor(defaultBg);
	}

	private void resetTextColors(TextView label) {
		// In the first scheme, both the other labels and the chosen label are black. In the
		// second, the other labels are white and the chosen one uses
		// sliding_title_backgroud_color.
		int defaultTextColor = 0;
		int default_blue = 0;
		if (packageName != null && !packageName.equals("")) {
			if(packageName.contains("cn.com.qhyc.mooc")){
				defaultTextColor = getActivity().getResources().getColor(R.color.black);
				default_blue = getActivity().getResources().getColor(R.color.black);
				
			}else{
				defaultTextColor = getActivity().getResources().getColor(
						R.color.sliding_title_backgroud_color);
				default_blue = getActivity().getResources().getColor(R.color.white);
				
			}
		}
		
		myCourseLabel.setTextColor(default_blue);
		allCourseLabel.setTextColor(default_blue);
		downloadLabel.setTextColor(default_blue);
		noteLabel.setTextColor(default_blue);
		questionLabel.setTextColor(default_blue);
		messageLabel.setTextColor(default_blue);
		settingLabel.setTextColor(default_blue);
		testLabel.setTextColor(default_blue);
		homeworkLabel.setTextColor(default_blue);
		syncLabel.setTextColor(default_blue);
		label.setTextColor(defaultTextColor);
	}

	/**
	 * 隐藏所有选项的选中标记，只显示指定的一个
	 * 
	 */
	private void showOnlyIcon(ImageView imageView) {
		settingImage.setVisibility(View.INVISIBLE);
		allCourseImage.setVisibility(View.INVISIBLE);
		myCourseImage.setVisibility(View.INVISIBLE);
		messageImage.setVisibility(View.INVISIBLE);
		downloadImage.setVisibility(View.INVISIBLE);
		noteImage.setVisibility(View.INVISIBLE);
		questionImage.setVisibility(View.INVISIBLE);
		testImage.setVisibility(View.INVISIBLE);
		homeworkImage.setVisibility(View.INVISIBLE);
		syncImage.setVisibility(View.INVISIBLE);
		imageView.setVisibility(View.VISIBLE);
	}

	
	private void resetIcons(ImageView icon, int select) {
		// Sets all ten icons to their off drawables and then gives the chosen icon the drawable id
		// passed as select. The test and homework rows share drawables with the question and note
		// rows.
		myCourseIcon.setImageResource(R.drawable.sliding_mycourse_icon);
		allCourseIcon.setImageResource(R.drawable.sliding_allcourse_icon);
		downloadIcon.setImageResource(R.drawable.sliding_download_icon);
		noteIcon.setImageResource(R.drawable.sliding_mynote_icon);
		questionIcon.setImageResource(R.drawable.sliding_question_icon);
		messageIcon.setImageResource(R.drawable.sliding_message_icon);
		settingIcon.setImageResource(R.drawable.sliding_setting_icon);
		testIcon.setImageResource(R.drawable.sliding_question_icon);
		homeworkIcon.setImageResource(R.drawable.sliding_mynote_icon);
		syncIcon.setImageResource(R.drawable.sliding_update_icon);
		icon.setImageResource(select);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null root means the layout_ attributes on the root view of
		// sliding_behind_layout are not applied against the container.
		return inflater.inflate(R.layout.sliding_behind_layout, null);
	}

	@Override
	public void onCourseTypeClick(String key, CourseType ct) {
		// Stores the pick and shows its name. selectedTitle keeps the name so the all-course row
		// shows it on later clicks. Then the overlay is hidden, courseChosen is set, frameVisible
		// is cleared through showFrame, and the arrow is turned back.
		courseMap.put(key, ct);
		Object de = fragmentCache.get(R.id.allcourse_layout);
		titleView.setMidViewText(ct.getName());
		selectedTitle = ct.getName();
		frameLayout.setVisibility(View.GONE);
		courseChosen = true;
		showFrame(false, frameLayout, (Fragment) de);
		rotateArrow(arrowImage);
	}

	protected void rotateArrow(ImageView view) {
		// Each call flips arrowExpanded and turns the arrow 180 degrees around its center over 200
		// ms at a linear rate; fillAfter keeps the final angle after the animation ends.
		RotateAnimation rotateAnimation;
		if (arrowExpanded) {
			rotateAnimation = new RotateAnimation(0.0F, -180.0F,
					Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, 0.5F);
			arrowExpanded = false;
		} else {
			rotateAnimation = new RotateAnimation(-180.0F, 0.0F,
					Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, 0.5F);
			arrowExpanded = true;
		}
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(200L);
		rotateAnimation.setFillAfter(true);
		view.clearAnimation();
		view.startAnimation(rotateAnimation);
	}

	protected void showFrame(boolean isShowParentFrame, FrameLayout frame,
			Fragment fragment) {
		if (frame == null) {
			throw new IllegalArgumentException(
					"frame param can not be null");
		}
		if (isShowParentFrame) {
			frameVisible = true;
			if (courseChosen) {
				courseChosen = false;
			}
			return;
		}
		frameVisible = false;
	}

	private boolean isLoggedIn() {
		// If the read throws, tmp stays "0", and the answer then depends on how "0" compares with
		// ANONYMOUS_USER_ID.
		String tmp = "0";
		try {
			tmp = ConfigStore.getValue(AppConstants.KEY_USER_ID,
					getActivity()).toString();
		} catch (Exception e) {

		}
		return !tmp.equals(AppConstants.ANONYMOUS_USER_ID);
	}
	@Override
	public void onDestroy() {
		// Unregisters only a receiver that onActivityCreated registered, since unregistering an
		// unknown receiver throws.
		if (receiverRegistered) {
			getActivity().unregisterReceiver(receiver);
			receiverRegistered = false;
		}
		if (courseTypeView != null) {
			courseTypeView.unregisterReceiver();
		}
		super.onDestroy();
	}

	public void loadUserInfo() {
		// A failed read or parse leaves the earlier userId and userType in place; String.valueOf
		// lets a stored number or string both be parsed.
		try {
			this.userId = ConfigStore.getValue(AppConstants.KEY_USER_ID,
					getActivity()).toString();

			this.userType = Integer.parseInt(String.valueOf(ConfigStore
					.getValue(AppConstants.KEY_USER_TYPE, getActivity())));
		} catch (Exception e) {

		}
		UserInfo user = new UserInfo();
		user.setUserId(userId);
		user.setUserType(userType == 1 ? UserType.MC_USER_TYPE_TEACHER: UserType.MC_USER_TYPE_NORMAL);

		// Switches the header to the logged-in layout: nickname and avatar visible, login picture
		// hidden.
		nicknameView.setVisibility(View.VISIBLE);
		nicknameLayout.setVisibility(View.VISIBLE);
		loginPic.setVisibility(View.INVISIBLE);
		avatar.setVisibility(View.VISIBLE);
		nicknameView.setText(ConfigStore.getValue(
				AppConstants.KEY_NICKNAME, getActivity()).toString());

		// 调整下头像的大小
		ViewGroup.LayoutParams lp = avatar.getLayoutParams();
		lp.width = ScreenUtil.getInstance(getActivity()).scale(
				AppConstants.AVATAR_SIZE);
		lp.height = lp.width;
		avatar.setLayoutParams(lp);

		appContext = getActivity().getApplicationContext();

		UserProfileService userService = new UserProfileService();
		// The profile is fetched on every login. The cache and the avatar are updated only when
		// the profile has an avatar URL.
		userService.loadUserProfile(new ResultCallback() {
			@Override
			public void onResult(ApiResult2 result, List datas) {
				if (datas != null && datas.size() > 0) {
					UserProfile user = (UserProfile) datas.get(0);
					if (user != null && user.getAvatar() != null) {
						ConfigStore.saveAvatarUrl(
								user.getAvatar(),appContext );	
						ConfigStore.saveGender(user.getMale(), appContext);
						ConfigStore.saveSignature(user.getSign(), appContext);
						ConfigStore.saveAvatarPath(null, appContext);
						avatar.setImageUrl(ConfigStore.getAvatarUrl(appContext));

						// Broadcasting ACTION_AVATAR_CHANGED also reaches this fragment's
						// receiver. Because the local path was just set to null, the receiver
						// loads the same URL into the avatar again.
						Intent loginIntent = new Intent();
						loginIntent.setAction(AppConstants.ACTION_AVATAR_CHANGED);
						appContext.sendBroadcast(loginIntent);
					}
				}
			}
		}, appContext);

	}

	public void clearUserInfo() {
		// Rereads the stored id so that updateNewMark, run next by the logout branch, sees the id
		// as it is after logout.
		try {
			this.userId = ConfigStore.getValue(AppConstants.KEY_USER_ID,
					getActivity()).toString();
		} catch (Exception e) {

		}
		nicknameView.setVisibility(View.INVISIBLE);
		nicknameLayout.setVisibility(View.INVISIBLE);
		nicknameView.setText("");
		loginPic.setVisibility(View.VISIBLE);
		avatar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		   super.onHiddenChanged(hidden);
	}

	/**
	 * Ignores the request when getActivity() is null or is not an MCFragmentChangeActivity.
	 */
	private void switchFragment(Fragment f, int id) {
		// Quietly ignores the switch while detached or when hosted by another activity type.
		if (getActivity() == null || !(getActivity() instanceof MCFragmentChangeActivity)) {
			return;
		}
		((MCFragmentChangeActivity) getActivity()).changeFragment(f, id);
	}

	/**
	 * 提示有新消息
	 */
	private void updateNewMark() {
		// Does nothing before onActivityCreated has looked up newImage. Anonymous users never see
		// the red dot.
		if (newImage != null) {
			if (AppConstants.ANONYMOUS_USER_ID.equals(userId)) {
				newImage.setVisibility(View.GONE);
			} else {
				
				int countNewMessage =0;
				if(null != ImageCacheInitializer.newMessageCounts){
					// Scans the shared per-key counts and stops at the first nonzero one. For
					// counts of 0, 3 and 0, the scan stops at 3, so the dot is shown.
					for(int i=0;i<ImageCacheInitializer.newMessageCounts.size();i++){
						countNewMessage = ImageCacheInitializer.newMessageCounts.get(ImageCacheInitializer.newMessageCounts.keyAt(i));
						if(countNewMessage !=0){
							break;
						}
					}
				}
				
				if(countNewMessage ==0){
					newImage.setVisibility(View.GONE);
				} else {
					newImage.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	@Override
	public void onResult(Response arg0) {
	

	}
	@Override
	public void onResult(ApiResult2 result, List arg1) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = result;
		dataHandler.sendMessageDelayed(msg,500);
	}

	/**
	 * Set only by the SparseArray constructor; onResult(ApiResult2, List) posts delayed messages
	 * to it.
	 */
	private Handler dataHandler;
}
