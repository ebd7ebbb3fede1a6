package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.imooc.logic.model.CourseChapter;

/**
 * Learning-record requests. Results come back through ResultCallback, never as return values.
 * uploadLocalLogs has no callback and reports only to the log.
 */
public interface LearningRecordApi {
	/**
	 * 根据课程ID和课程子项查询学习记录
	 * 
	 * @param courseId
	 *            当前课程ID
	 * @param itemId
	 *            当前课程子项ID
	 * @param callback
	 *            回调接口
	 * @param context
	 *            上下文信息
	 */
	public void queryItemRecord(String courseId, String itemId, ResultCallback callback, Context context);

	/**
	 * 根据课程ID清空学习记录
	 * 
	 * @param courseId
	 *            当前课程ID
	 * @param callback
	 *            回调接口
	 * @param context
	 *            上下文信息
	 */
	public void clearRecord(String courseId, ResultCallback callback, Context context);

	/**
	 * 上传课程子项的学习时间
	 * 
	 * @param studyTime
	 *            包含学习时间的课程子项
	 * @param callback
	 *            回调接口
	 * @param context
	 *            上下文信息
	 */
	public void uploadStudyTime(CourseChapter studyTime, ResultCallback callback, Context context);

	/**
	 * 上传日志
	 * 
	 * @param context
	 *            上下文信息
	 */
	public void uploadLocalLogs(Context context);

}
