/*
 * A LinearLayout that inflates the teacher layout in both constructors and adds it as its only
 * child, so it works from code or XML.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.quabetra.AppResources.LayoutResources;

public class TeacherLayout extends LinearLayout {

	public TeacherLayout(Context context) {
		super(context);
		inflateTeacherView(context);
	}
	
	public TeacherLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateTeacherView(context);
	}

	private void inflateTeacherView(Context context) {
		// With a null root, the inflated view gets default LinearLayout params from addView
		// instead of its XML root params.
		View teacher = LayoutInflater.from(context).inflate(LayoutResources.teacher_layout, null);
		
		addView(teacher);
	}
}
