package com.jalnorio.imooc.ui.demo;

import android.content.Intent;
import android.os.Bundle;

import cn.com.calvotra.mooc.R;

import com.jalnorio.imooc.model.IdResult;
import com.jalnorio.imooc.service.CourseService;
import com.jalnorio.imooc.service.CourseServiceApi;
import com.zaldevo.base.adapter.QuickAdapter;
import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;

import java.io.Serializable;

/**
 * Course list fragment; tapping an item opens it in ShowMoocActivity.
 */
public class NoFocusCourseFragment extends MCBaseV4ListFragment{
    
	private CourseServiceApi loader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate so loadData has a loader during base setup.
		loader = new CourseService();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void loadData() {
		// Requests with an empty course id rather than a specific one.
		loader.getCourseDetail(null, "", this, getHostContext());
	}

	@Override
	public void initView() {
		adapter = new QuickAdapter<IdResult>(getHostContext(), R.layout.allcourse_item_layout) {

			@Override
			protected void convert(AdapterViewHolder holder, IdResult item) {
				
			}
		};
	}

	@Override
	public void onItemClicked(Object item) {
		Intent intent = new Intent(getHostContext(),ShowMoocActivity.class);
		Bundle bundle = new Bundle();
		// The clicked item must implement Serializable, or this cast throws ClassCastException.
		bundle.putSerializable("course", (Serializable) item);
		intent.putExtras(bundle);
		// Request code 10 identifies this launch when the result comes back.
		startActivityForResult(intent,10);
	}

	@Override
	public String getEmptyText() {
		return getHostResources().getString(R.string.no_focus_course_label);
	}

	@Override
	public int getEmptyIcon() {
		return R.drawable.no_course_icon;
	}
}
