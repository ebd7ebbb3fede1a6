package com.zaldevo.imooc.logic.service;

import android.content.Context;

/**
 * Course and question lists of the Q&A and homework screens; items are QuestionItem. Results
 * arrive through the callback on the main thread.
 */
public interface QuestionDataLoader {

	/** A page (from 1) of the user's courses with their homework count, filtered by keyword. */
	void loadCourseList(int page, int pageSize, String keyword, ResultCallback callback, Context context);

	/**
	 * A page (from 1) of the questions of a course (all courses when courseId is empty); type is
	 * "myquestion" (the user's own) or "general".
	 */
	void queryQuestionList(String courseId, int page, String type, String keyword, ResultCallback callback,
			Context context);

	/** Same as queryQuestionList, as the search screen calls it. */
	void searchQuestions(String courseId, int page, String type, String keyword, ResultCallback callback,
			Context context);
}
