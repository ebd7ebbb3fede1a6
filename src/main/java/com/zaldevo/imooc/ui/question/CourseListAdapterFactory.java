package com.zaldevo.imooc.ui.question;

import android.content.Context;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.QuickAdapter;
import com.zaldevo.imooc.logic.model.QuestionItem;

/**
 * The adapter of the course lists with a count (questions or homework per course): QuestionItem
 * rows showing the course name and the count followed by suffix, e.g. " 个作业".
 */
public class CourseListAdapterFactory {

	public static QuickAdapter create(Context context, final String suffix) {
		return new QuickAdapter(context, AppResources.LayoutResources.item_question_mine) {
			@Override
			protected void convert(AdapterViewHolder viewHolder, Object obj) {
				QuestionItem course = (QuestionItem) obj;
				viewHolder.setText(AppResources.IdResources.tv_title, course.getCourseName());
				viewHolder.setText(AppResources.IdResources.tv_count, course.getCount() + suffix);
			}
		};
	}
}
