package com.jalnorio.imooc.ui.demo;

import android.os.Bundle;

import cn.com.calvotra.mooc.R;

import com.jalnorio.imooc.model.IdResult;
import com.jalnorio.imooc.service.CourseService;
import com.jalnorio.imooc.service.CourseServiceApi;
import com.zaldevo.base.adapter.QuickAdapter;
import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.imooc.ui.base.MCBaseListActivity;

import java.util.List;

/**
 * List screen that loads course detail pages for the courseId passed in the launching intent.
 */
public class MCListDemoActivity extends MCBaseListActivity {

	private CourseServiceApi loader;
	private String courseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so courseId and loader are ready for any base-class setup
		// that runs there.
		courseId = getIntent().getStringExtra("courseId");
		loader = new CourseService();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void loadData() {
		// No name: the by-id detail address. This activity is both the callback and the context.
		loader.getCourseDetail(null, this.courseId, this, this);
	}

	@Override
	public void initView() {
		adapter = new QuickAdapter<IdResult>(this, R.layout.allcourse_item_layout) {

			@Override
			protected void convert(AdapterViewHolder holder, IdResult item) {

			}
		};
	}

	@Override
	public void onItemClicked(Object item) {
	}

	@Override
	public String getEmptyText() {
		return "作业列表为空";
	}

	@Override
	public String getPageTitle() {
		return "我的作业";
	}

	@Override
	public void onDataReceived(List list) {

	}
}
