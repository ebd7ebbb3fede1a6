/*
 * Lists courses in a paged list fragment, loading each page through a ContentLoader with this
 * fragment as callback. Rows show name, description, learner count, a scaled image and a marker
 * when the course is focused. Tapping a focused course opens ShowMoocActivity; tapping any other
 * opens ChoiceCourseActivity, and a successful result from it marks that course focused in place
 * and redraws the list. Three course broadcast actions are handed to the base class before its
 * onCreate.
 */
package com.zaldevo.imooc.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.QuickAdapter;
import com.zaldevo.base.asyncimage.ImageManager;
import com.zaldevo.base.asyncimage.ImageTypes;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.StudyItem.FocusState;
import com.zaldevo.imooc.logic.service.ChapterPresenter;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;
import com.zaldevo.imooc.ui.mymooc.ChoiceCourseActivity;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;
import com.zaldevo.uikit.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseListFragment extends MCBaseV4ListFragment {

	private ChapterPresenter presenter;
	private Button actionButton;

	@Override
	public String getEmptyText() {
		return "课程列表为空";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A ContentLoader serves as the ChapterPresenter that loadData calls.
		presenter = new ContentLoader();
		List<String> actions = new ArrayList<String>();
		actions.add(AppConstants.COURSE_REFRESH_ACTION);
		actions.add(AppConstants.COURSE_FOCUS_ACTION);
		actions.add(AppConstants.COURSE_UPDATE_ACTION);
		// The action list is set before super.onCreate runs.
		setActions(actions);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 12 matches the ChoiceCourseActivity request below; results for code 10 go straight
		// to super. The reply must carry "courseId"; only the first matching course is marked
		// focused, and with no match the list just redraws.
		if(requestCode==12&&resultCode == Activity.RESULT_OK){
			String courseId = data.getStringExtra("courseId");
			List<Course> courses = (List<Course>) adapter.getItems();
			for(Course course :courses){
				if(courseId.equals(course.getId())){
					course.setFocusState(FocusState.MC_COURSE_FOCUSED);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void loadData() {
		// page is the base class's current page number; this fragment receives the loaded result
		// as callback.
		presenter.loadCourses(page, null, this, getActivity());
	}

	@Override
	public void onItemClicked(Object paramObject) {
		Course course = (Course) paramObject;
		// Focused courses open the viewer directly; any other state goes to course choice, whose
		// result is handled in onActivityResult.
		if(course.getFocusState()==FocusState.MC_COURSE_FOCUSED){
			Intent intent = new Intent(getActivity(), ShowMoocActivity.class);
	 		Bundle bundle = new Bundle();
	 		bundle.putSerializable("course",course);
	 		intent.putExtras(bundle);
	 		startActivityForResult(intent, 10);
		}else{
			Intent intent = new Intent(getActivity(), ChoiceCourseActivity.class);
	 		Bundle bundle = new Bundle();
	 		bundle.putSerializable("course",course);
	 		intent.putExtras(bundle);
	 		startActivityForResult(intent, 12);
		}
		
	}

	@Override
	public void initView() {
		adapter = new QuickAdapter(getActivity(),
				AppResources.LayoutResources.allcourse_item_layout) {

			protected void convert(AdapterViewHolder helper, Course item) {
				// The download indicator is always hidden in this list.
				helper.findView(AppResources.IdResources.downloading_img).setVisibility(View.GONE);
				helper.setText(AppResources.IdResources.name,item.getName());
				helper.setText(AppResources.IdResources.desc,item.getDescription());
				helper.setText(
						AppResources.IdResources.learnedcount_tv,
						""
								+ item.getLearnedCount());
				// Width is COURSE_IMAGE_SIZE scaled by ScreenUtil for the screen, height is
				// derived from that width, and the content layout gets the same box so both match
				// exactly.
				final android.view.ViewGroup.LayoutParams layoutParam = helper.findView(
						AppResources.IdResources.image).getLayoutParams();
				layoutParam.width = ScreenUtil
						.getInstance(getActivity())
						.scale(AppConstants.COURSE_IMAGE_SIZE);
				layoutParam.height = ScreenUtil
						.getInstance(getActivity())
						.heightForWidth(layoutParam.width);
				helper.findView(AppResources.IdResources.image).setLayoutParams(layoutParam);
				
				android.view.ViewGroup.LayoutParams layoutParam2 = helper.findView(
						AppResources.IdResources.content_layout).getLayoutParams();
				layoutParam2.width = layoutParam.width;
				layoutParam2.height = layoutParam.height;
				helper.findView(AppResources.IdResources.content_layout)
				.setLayoutParams(layoutParam2);
				
				// The default background is set before loadImage, and the same width and height
				// are passed so the loaded image fits the box.
				helper.setDefaultImageResId(AppResources.IdResources.image,
						AppResources.DrawableResources.course_default_bg);
				helper.loadImage(
						AppResources.IdResources.image,
							item.getImageUrl(),
						ImageManager.getInstance().getImageLoader(),
						layoutParam.width, layoutParam.height, false,
						ImageTypes.ImageType.CICLE_IMAGE, null);
				
				// INVISIBLE rather than GONE keeps the marker's space, so rows keep one layout
				// whether or not the course is focused.
				if (item.getFocusState()== FocusState.MC_COURSE_FOCUSED) {
					helper.findView(AppResources.IdResources.choiced_layout)
							.setVisibility(View.VISIBLE);
				} else {
					helper.findView(AppResources.IdResources.choiced_layout)
							.setVisibility(View.INVISIBLE);
				}
			}

			// Forwards the untyped item to the Course overload; any item that is not a Course
			// throws ClassCastException.
			@Override
			protected void convert(AdapterViewHolder helper, Object item) {
				convert(helper, (Course) item);
			}

		};
	}
	
}
