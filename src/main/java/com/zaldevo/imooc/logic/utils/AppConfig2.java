/*
 * Holds every server endpoint URL in one shared instance, each made by appending a fixed path to a
 * single server address. getInstance builds the set on first use through init, and each later init
 * replaces the whole instance with a fresh one. The fields are public and can be changed, so a URL
 * changed after init stays changed only until the next init.
 */
package com.zaldevo.imooc.logic.utils;

import android.content.Context;

import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

/**
 * Server URLs, all built from the stored server address (AppConstants.SERVER_URL_KEY, default
 * AppConstants.SERVER_ADDRESS). AppInitializer calls init and may then overwrite single fields.
 */
public class AppConfig2 {

	/**
	 * Null until the first getInstance or init; init replaces it whole rather than editing its
	 * fields.
	 */
	private static AppConfig2 instance;

	/**
	 * The server address with all trailing slashes removed, so each path below joins it with
	 * exactly one '/'.
	 */
	public String serverUrl;
	/** serverUrl with a trailing "/", prepended to relative links. */
	public String baseUrl;
	public String scoListUrl;
	public String itemRecordUrl;
	public String studyTimeUrl;
	public String sfpStudyTimeUrl;
	public String personAddressUrl;
	public String uploadFileUrl;
	public String saveScoRecordUrl;
	public String syncCourseScoUrl;
	public String loginUrl;
	public String searchUrl;
	public String siteSearchUrl;
	public String courseDetailUrl;
	public String courseDetailByNameUrl;
	public String forgotPasswordUrl;
	public String passwordUrl;
	public String userInfoUrl;
	public String updateUserInfoUrl;
	public String myCourseUrl;
	public String categoryUrl;
	public String noticeListUrl;
	public String noticeViewUrl;
	public String crashReportUrl;
	public String updateCheckUrl;
	public String feedbackUrl;
	public String logUploadUrl;
	public String courseListUrl;
	public String courseTypeUrl;
	public String chooseCourseUrl;
	public String chapterListUrl;
	public String functionModelUrl;
	public String homeworkCourseListUrl;
	public String homeworkListUrl;
	public String questionListUrl;
	public String questionCourseListUrl;
	public String questionDetailUrl;
	public String questionSaveUrl;
	public String noteListUrl;
	public String liveInfoUrl;
	public String testListUrl;
	public String testQuestionsUrl;
	public String testSubmitUrl;
	public String forumReplyListUrl;
	public String forumLikeUrl;
	public String forumReplyUrl;
	public String forumDeleteUrl;
	public String avatarUploadUrl;
	public String avatarSaveUrl;

	/** The current set; built by init on first use. */
	public static AppConfig2 getInstance() {
		if (instance == null) {
			init();
		}
		return instance;
	}

	/** Rebuilds every URL from the stored server address. */
	public static void init() {
		// Starts empty, so a missing application context falls through to the default address
		// below.
		String server = "";
		Context context = MoocApplication.getAppContext();
		if (context != null) {
			// Whatever ConfigStore returns is turned into text here, so the stored value must not
			// be null.
			server = ConfigStore.get(AppConstants.SERVER_URL_KEY, context).toString();
		}
		// An empty stored value, such as an address that was never set, falls back to
		// AppConstants.SERVER_ADDRESS.
		if (server.length() == 0) {
			server = AppConstants.SERVER_ADDRESS;
		}
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		// Filled in a local object and published only at the end, so the old instance stays in use
		// until every field of the new one is set.
		AppConfig2 c = new AppConfig2();
		c.serverUrl = server;
		// Ends in exactly one '/', so a relative link appended after it must have any leading '/'
		// removed first.
		c.baseUrl = server + "/";
		c.scoListUrl = server + "/v1/sco/list.action";
		c.itemRecordUrl = server + "/v1/record/item.action";
		c.studyTimeUrl = server + "/v1/record/studyTime.action";
		c.sfpStudyTimeUrl = server + "/v1/record/sfpStudyTime.action";
		c.personAddressUrl = server + "/v1/person/address.action";
		c.uploadFileUrl = server + "/v1/file/upload.action";
		c.saveScoRecordUrl = server + "/v1/sco/saveRecord.action";
		c.syncCourseScoUrl = server + "/v1/sco/syncCourse.action";
		// Most endpoints sit under /v1/ and end in .action, but the login, password, user info and
		// avatar ones use other paths, so a change to the server's layout means checking each
		// line.
		c.loginUrl = server + "/app/appLogin.action";
		c.searchUrl = server + "/v1/course/search.action";
		c.siteSearchUrl = server + "/v1/course/siteSearch.action";
		c.courseDetailUrl = server + "/v1/course/detail.action";
		c.courseDetailByNameUrl = server + "/v1/course/detailByName.action";
		c.forgotPasswordUrl = server + "/password/forgot.action";
		c.passwordUrl = server + "/password/thty/getPassword_mobileIdentify.action";
		c.userInfoUrl = server + "/app/study/appUserInfo.action";
		c.updateUserInfoUrl = server + "/app/study/appUserInfo_updateUserInfo.action";
		c.myCourseUrl = server + "/v1/course/my.action";
		c.categoryUrl = server + "/v1/course/categoryAndClassInfo.action";
		c.noticeListUrl = server + "/v1/notice/list.action";
		c.noticeViewUrl = server + "/v1/notice/view.action";
		c.crashReportUrl = server + "/v1/app/crash.action";
		c.updateCheckUrl = server + "/v1/app/update.action";
		c.feedbackUrl = server + "/v1/app/feedback.action";
		c.logUploadUrl = server + "/v1/app/log.action";
		c.courseListUrl = server + "/v1/course/list.action";
		c.courseTypeUrl = server + "/v1/course/types.action";
		c.chooseCourseUrl = server + "/v1/course/choose.action";
		c.chapterListUrl = server + "/v1/course/chapters.action";
		c.functionModelUrl = server + "/v1/app/functions.action";
		c.homeworkCourseListUrl = server + "/v1/homework/courses.action";
		c.homeworkListUrl = server + "/v1/homework/list.action";
		c.questionListUrl = server + "/v1/question/list.action";
		c.questionCourseListUrl = server + "/v1/question/courses.action";
		c.questionDetailUrl = server + "/v1/question/detail.action";
		c.questionSaveUrl = server + "/v1/question/save.action";
		c.noteListUrl = server + "/v1/note/list.action";
		c.liveInfoUrl = server + "/v1/live/info.action";
		c.testListUrl = server + "/v1/test/list.action";
		c.testQuestionsUrl = server + "/v1/test/questions.action";
		c.testSubmitUrl = server + "/v1/test/submit.action";
		c.forumReplyListUrl = server + "/v1/forum/replies.action";
		c.forumLikeUrl = server + "/v1/forum/like.action";
		c.forumReplyUrl = server + "/v1/forum/reply.action";
		c.forumDeleteUrl = server + "/v1/forum/delete.action";
		// A servlet path with no .action suffix.
		c.avatarUploadUrl = server + "/saveAvatarServlet";
		c.avatarSaveUrl = server + "/learning/appSave/avatar_saveUserAvatar.action";
		// Callers that kept the previous instance or one of its URLs keep the old address, so they
		// must read the value again after init runs.
		instance = c;
	}
}
