/*
 * Shows the detail page of the course passed in the serialized "course" extra, and lets a
 * logged-in user enrol in it or enter it. setupCourse sizes the image and content area and
 * requests the course detail for the stored user id. This activity is itself the ResultCallback,
 * so onResult fills the texts and builds one TeacherLayout row per teacher. Tapping the choice
 * area either enrols through chooseCourse, which tags the button "IN", or, once it is tagged,
 * opens ShowMoocActivity. Leaving while tagged returns RESULT_OK with the course id to the caller.
 */
package com.zaldevo.imooc.ui.mymooc;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quabetra.AppResources.AnimResources;
import cn.com.quabetra.AppResources.DrawableResources;
import cn.com.quabetra.AppResources.IdResources;
import cn.com.quabetra.AppResources.LayoutResources;
import cn.com.quabetra.AppResources.StringResources;

import com.zaldevo.base.asyncimage.ImageManager;
import com.zaldevo.base.asyncimage.ImageTypes.ImageType;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.model.Response.ResultCode;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.login.LoginManager;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.CourseDetail;
import com.zaldevo.imooc.logic.model.UserInfo;
import com.zaldevo.imooc.logic.service.ChapterPresenter;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.utils.WebViewUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;
import com.zaldevo.imooc.ui.showmooc.TeacherLayout;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.dialog.LoadingDialogFactory;
import com.zaldevo.uikit.util.ScreenUtil;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.List;

public class ChoiceCourseActivity extends MCBaseActivity implements View.OnClickListener,ResultCallback{

	private Course course;
	private RelativeLayout choiceLayout;
	/**
	 * 导师布局
	 */
	private LinearLayout teacherLayout;
	/**
	 * api
	 */
	private ChapterPresenter courseApi;
	/**
	 * 课程简介内容
	 */
	private TextView courseInfoText;
	/**
	 * Built anew for each enrol request and dismissed by that request's callback; findViews has
	 * already loaded loadingAnim for it.
	 */
	private Dialog loadingDialog;
	private Animation loadingAnim;

	private TextView noInfoText;
	/**
	 * 课程名称
	 */
	private TextView courseName;
	/**
	 * 课程主讲
	 */
	private TextView mainTeacherText;
	/**
	 * 学时
	 */
	private TextView timeCreditText;
	/**
	 * 开课时间
	 */
	private TextView startTimeText;
	/**
	 * 选课人数
	 */
	private TextView choiceCountText;
	/**
	 * 目标受众
	 */
	private TextView targetInfoText;
	/**
	 * 选课按钮
	 */
	private TextView choiceCourseText;
	/**
	 * 课程图片
	 */
	private MCImageView courseImage;
	/**
	 * 固定高度的布局
	 */
	private RelativeLayout contentLayout;
	/**
	 * 标题视图
	 */
	private BaseTitleView titleView;
	/**
	 * 广播
	 */
	private BroadcastReceiver refreshReceiver;

	@Override
	public void onClick(View v) {
		if (v.getId() == IdResources.choice_course) {
				// Any non-empty stored user id counts as logged in; otherwise the else branch
				// sends the user to login.
				if (!TextUtils.isEmpty(ConfigStore.getValue(AppConstants.USER_ID_KEY, this).toString())) {
					// Within this class the tag becomes "IN" only in the successful enrol callback
					// below, so on a course not chosen here the tap takes the enrol branch.
					if("IN".equals(choiceCourseText.getTag())){
						Intent intent = new Intent(this,ShowMoocActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("course", course);
						intent.putExtras(bundle);
						// Opens the course and, in the same tap, sets RESULT_OK with the course id
						// and finishes this screen, so the caller receives the id while the course
						// page takes over.
						startActivityForResult(intent, 10);
						Intent intent1 = new Intent();
						Bundle bundle1 = new Bundle();
						bundle1.putString("courseId", course.getId());
						intent1.putExtras(bundle1);
						this.setResult(Activity.RESULT_OK, intent1);
						finish();
					}else{
						// The dialog is created before the request so the callback can reach it
						// through loadingDialog; it is shown right after the request is issued.
						loadingDialog = LoadingDialogFactory.createLoadingDialog(this, getString(StringResources.choice_dialog_loading), DrawableResources.dialog_loading, loadingAnim);
						courseApi.chooseCourse(course.getId(), new ResultCallback() {
							
							@Override
							public void onResult(ApiResult2 result, List list) {
								// Only success switches the button to the enter state; network
								// failure and general failure each show their own toast. Every
								// result code, including ones not listed, still reaches the
								// dismissal below.
								if (ResultCode.MC_RESULT_CODE_SUCCESS == result.getResultCode()) {
									choiceCourseText.setText("进入课程");
									choiceCourseText.setTag("IN");
									ToastUtil.show(ChoiceCourseActivity.this, getString(StringResources.choice_course_success));
								}else if(ResultCode.MC_RESULT_CODE_NETWORK_FAILURE == result.getResultCode()){
						            ToastUtil.show(ChoiceCourseActivity.this, getResources().getString(StringResources.download_nonetwork_label));
						        }else if(ResultCode.MC_RESULT_CODE_FAILURE == result.getResultCode()){
						            ToastUtil.show(ChoiceCourseActivity.this, getResources().getString(StringResources.choice_course_error));
						        }
								if(loadingDialog!= null && loadingDialog.isShowing()){
									loadingDialog.dismiss();
								}
							}
						},this);
						loadingDialog.show();
					}
				}else{
					// Hands off to LoginManager for login and closes this screen straight away.
					LoginManager.getInstance().requestLogin(this, this);
					finish();
				}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViews must run first, because setupCourse resizes courseImage and contentLayout and
		// initListeners attaches to choiceLayout and titleView.
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.course_choice_layout);
		findViews();
		setupCourse();
		initListeners();
	}
	
	private void initListeners(){
		choiceLayout.setOnClickListener(this);
		titleView.findViewById(IdResources.left_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title bar's back button reports RESULT_OK with the course id only when the
				// button carries the "IN" tag; otherwise it finishes without setting a result.
				if("IN".equals(choiceCourseText.getTag())){
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("courseId", course.getId());//压入数据
					intent.putExtras(mBundle);
					setResult(Activity.RESULT_OK,intent);
				}
				finish();
			}
		});
	}
	
	private void setupCourse(){
		course = (Course) this.getIntent().getSerializableExtra("course");
		courseApi = new ContentLoader();
		// The detail request goes out before the views are sized, and its answer arrives through
		// this activity's onResult.
		String  uid = ConfigStore.getValue(AppConstants.USER_ID_KEY, this).toString();
		courseApi.getCourseDetail(uid, course.getId(), this, this);
		LayoutParams lParams = courseImage.getLayoutParams();
		// The width is scaled from COURSE_IMAGE_WIDTH for this screen and the height is derived
		// from it by ScreenUtil. The content layout then gets the same width and height so it
		// matches the image.
		lParams.width = ScreenUtil.getInstance(this).scale(AppConstants.COURSE_IMAGE_WIDTH);
		lParams.height = ScreenUtil.getInstance(this).heightForWidth(lParams.width);
		courseImage.setLayoutParams(lParams);
		
		//设置容器布局的宽和高
	    ViewGroup.LayoutParams cParams = contentLayout.getLayoutParams();
	    cParams.width = lParams.width;
	    cParams.height =lParams.height;
	    contentLayout.setLayoutParams(cParams);
		
        // Both the refresh action and the update action lead to the same reloadCourse call.
        refreshReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals(AppConstants.ACTION_COURSE_REFRESH)){
                	reloadCourse();
                }else if(intent.getAction().equals(AppConstants.ACTION_COURSE_UPDATE)){
                	reloadCourse();
                }
            }
        };
        
        // bringToFront moves courseName to the top of its parent's drawing order; requestLayout
        // and invalidate make contentLayout lay out and redraw with that order.
        courseName.bringToFront();
        contentLayout.requestLayout();
        contentLayout.invalidate();
	}
	
	private void findViews(){
		choiceLayout = (RelativeLayout) findViewById(IdResources.choice_course);
		teacherLayout = (LinearLayout) findViewById(IdResources.teacher_layout);
		courseInfoText = (TextView) findViewById(IdResources.course_info);
		noInfoText = (TextView) findViewById(IdResources.no_info);
		loadingAnim = AnimationUtils.loadAnimation(this, AnimResources.dialog_loading_anim);
		courseName = (TextView) findViewById(IdResources.name);
		mainTeacherText = (TextView) findViewById(IdResources.main_teacher);
		timeCreditText = (TextView) findViewById(IdResources.time_credit);
		contentLayout = (RelativeLayout) findViewById(IdResources.content_layout);
		courseImage = (MCImageView) findViewById(IdResources.image);
		startTimeText = (TextView) findViewById(IdResources.start_time);
		choiceCountText = (TextView) findViewById(IdResources.choice_count);
		targetInfoText = (TextView) findViewById(IdResources.target_info);
		choiceCourseText = (TextView) findViewById(IdResources.choice_course_text);
		titleView = (BaseTitleView) findViewById(IdResources.rl_titile);
	}
	/**
	 * Repeats the initial detail request. Its answer also lands in onResult, which removes the old
	 * teacher rows before rebuilding them, so a reload does not duplicate rows.
	 */
	protected void reloadCourse(){
		String  uid = ConfigStore.getValue(AppConstants.USER_ID_KEY, this).toString();
		courseApi.getCourseDetail(uid, course.getId(), this, this);
	}

	@Override
	public void onResult(ApiResult2 result, List list) {
		// Stays null unless the result is a success whose first element is a CourseDetail; the
		// check after the success block relies on this to stop before building teacher rows.
		CourseDetail courseDetail = null;
		//设置内容资源
		if (result.getResultCode() == ResultCode.MC_RESULT_CODE_SUCCESS) {
			// On success the first element is read without a size check, so a successful result is
			// expected to carry at least one element.
			if(!( list.get(0) instanceof CourseDetail)){
				return;
			}
			courseDetail=(CourseDetail)list.get(0);
			if(courseDetail == null){
				return;
			}
			//设置导师信息列表
			try {
				// The no-info text gets a fixed height scaled from NO_INFO_HEIGHT, old teacher
				// rows are cleared, and the text is shown when there are no teachers. Any
				// exception here hides the teacher area and shows the no-info text instead.
				int height = ScreenUtil.getInstance(this).scale(AppConstants.NO_INFO_HEIGHT);
				LayoutParams params = noInfoText.getLayoutParams();
				params.height = height;
				noInfoText.setLayoutParams(params );
				if(teacherLayout.getChildCount() > 0){
					teacherLayout.removeAllViews();
				}
				if(courseDetail.getTeachers().size() == 0){
					noInfoText.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				teacherLayout.setVisibility(View.GONE);
				noInfoText.setVisibility(View.VISIBLE);
			}
			ViewGroup.LayoutParams params = courseImage.getLayoutParams();
			// Loads the image as a circle at the size set in setupCourse, using the image address
			// of the course from the intent rather than from the fetched detail.
			courseImage.loadImage(course.getImageUrl(), ImageManager.getInstance().getImageLoader(), params.width, params.height, false, ImageType.CICLE_IMAGE, null);
			courseName.setText(course.getName());
			// Introduction and target audience are rendered as HTML through Html.fromHtml. The
			// main teacher, credit and start date fall back to empty strings when null, before
			// being formatted into their labels.
			courseInfoText.setText(Html.fromHtml(courseDetail.getIntroduction()));
			
			mainTeacherText.setText(getString(StringResources.course_main_teacher_label,
		                courseDetail.getMainTeacher() == null?"":courseDetail.getMainTeacher()));
					
		    timeCreditText.setText(getString(StringResources.course_time_credit_label, "10      ",
		            courseDetail.getCredit() == null ? "" : courseDetail.getCredit()));
		    
		    startTimeText.setText(getString(StringResources.course_start_date_label,
		                    courseDetail.getStartDate() == null ? "" : courseDetail.getStartDate()));
		    
		    choiceCountText.setText(getString(StringResources.course_choice_count_label, courseDetail.getChoiceCount()));
		    targetInfoText.setText(Html.fromHtml(courseDetail.getTargetAudience()));
		    
		    choiceLayout.setVisibility(View.VISIBLE);
		}
		// Every non-success result stops here because courseDetail is still null; the EMPTY check
		// names one such case.
		if(result.getResultCode() == ResultCode.MC_RESULT_CODE_EMPTY || courseDetail == null){
			return;
		}
		
		try {
			if(courseDetail.getTeachers()!=null){
				// Each teacher becomes one TeacherLayout row with a name and a WebView
				// description. Only the last row hides its bottom line; with three teachers, only
				// index 2 loses it. Adding any row hides the no-info text.
				for(int i=0;i<courseDetail.getTeachers().size();i++ ){
					final UserInfo info = (UserInfo) courseDetail.getTeachers().get(i);
					TeacherLayout teacherLayout = new TeacherLayout(this);
					WebView teacherInfo = (WebView) teacherLayout.findViewById(IdResources.teacher_info);
					TextView teacherName = (TextView) teacherLayout.findViewById(IdResources.teacher_name);
					View bottomLine = teacherLayout.findViewById(IdResources.bottom_line);
					teacherName.setText(info.getNickname());
					String intro = info.getDescription()==null?"":info.getDescription();
					WebViewUtils.loadDetailContent(intro, teacherInfo, this);
					if(i==courseDetail.getTeachers().size()-1){
						bottomLine.setVisibility(View.GONE);
					}
					this.teacherLayout.addView(teacherLayout);
					noInfoText.setVisibility(View.GONE);
				}
			}
			
		} catch (Exception e) {
			// A failure while building rows hides the whole teacher area and shows the no-info
			// text in its place.
			e.printStackTrace();
			this.teacherLayout.setVisibility(View.GONE);
			noInfoText.setVisibility(View.VISIBLE);
		}
	}
	
	
}
