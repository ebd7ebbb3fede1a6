/*
 * Declares course requests that return nothing, so any result must arrive through the given
 * ResultCallback; getPersonAddress and queryItemRecord share their parameter types with the
 * same-named methods in PersonApi and LearningRecordApi.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.imooc.logic.model.CourseItem;

public interface CourseApi {

		/**
		 * 提交课程子项
		 * @param item 课程子项
		 * @param callback 回调接口
		 * @param context 上下文信息
		 */
		public void submitItem(CourseItem item, ResultCallback callback, Context context);
		
		public void getPersonAddress(String siteCode, int provId, int cityId, int areaId, ResultCallback callback, Context context);
		
		public void queryItemRecord(String personid, String siteCode, ResultCallback callback, Context context);

}
