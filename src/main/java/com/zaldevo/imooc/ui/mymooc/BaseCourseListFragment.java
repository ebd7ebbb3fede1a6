package com.zaldevo.imooc.ui.mymooc;

import android.content.Intent;
import android.os.Bundle;

import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.ui.base.BaseListFragment;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;

/**
 * The user's chosen courses, paged, with the category filters of BaseListFragment. Subclasses
 * build the row adapter in initAdapter; a tapped course opens its course page.
 */
public abstract class BaseCourseListFragment extends BaseListFragment {

	private ContentLoader courseLoader;

	/** Creates adapter (a QuickAdapter of Course rows). */
	public abstract void initAdapter();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		courseLoader = new ContentLoader();
		super.onActivityCreated(savedInstanceState);
		// The filter dialogs list the categories and classes loaded here.
		loadCourseData();
	}

	@Override
	public void loadData() {
		initAdapter();
	}

	@Override
	public void requestData() {
		courseLoader.loadFilteredList(null, page, this, getHostContext(), classTag, courseTag);
	}

	@Override
	public void onItemSelected(Object obj) {
		Intent intent = new Intent(getHostContext(), ShowMoocActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("course", (Course) obj);
		intent.putExtras(bundle);
		startActivityForResult(intent, 10);
	}
}
