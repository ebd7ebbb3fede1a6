package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.base.common.enums.ResourceType;
import com.zaldevo.imooc.logic.model.StudyItem;

/**
 * Course content requests: course lists, search, course details, the chapter outline, text pages
 * and the screen nodes of SCORM/SFP courseware. Results arrive through the callback on the main
 * thread.
 */
public interface ChapterPresenter {

	/** A page (from 1) of all courses, optionally of one category (key); items are Course. */
	void loadCourses(int page, String key, ResultCallback callback, Context context);

	/** A page (from 1) of the courses whose name, teacher or description contain keyword. */
	void searchCourses(int page, String keyword, ResultCallback callback, Context context);

	/** Enrols the current user in the course; only the outcome matters. */
	void chooseCourse(String courseId, ResultCallback callback, Context context);

	/** [CourseDetail] of the course; a non-empty courseName selects the by-name address. */
	void loadCourseDetail(String courseName, String courseId, ResultCallback callback, Context context);

	/** [CourseDetail] of the course as the given user sees it. */
	void getCourseDetail(String userId, String courseId, ResultCallback callback, Context context);

	/** The course outline for the user; items are Chapter. */
	void loadChapterList(String courseId, String userId, ResultCallback callback, Context context);

	/** [ResourceContent] of a text/picture item, read from its play URL. */
	void loadChapter(String playUrl, ResultCallback callback, Context context);

	/** The courseware nodes (TreeNode) of an item, read from its manifest on the server. */
	void loadOnlineNodes(StudyItem item, ResultCallback callback, Context context);

	/** The courseware nodes (TreeNode) of a downloaded item, read from its nodeList.xml. */
	void loadOfflineNodes(String courseId, String sectionId, ResourceType type, ResultCallback callback,
			Context context);

	/** Requests url (or the course type address when empty) and hands its lists by key. */
	void requestData(String url, ResultListener listener, Context context);
}
