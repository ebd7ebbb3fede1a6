/*
 * Shows a filter panel inside a drawer with two flow layouts of category tags, one for courses and
 * one for classes, filled from ContentLoader.loadCourseTypes. The load callback parses the "data"
 * string into a CourseCategory; its children feed the course layout and its sub items feed the
 * class layout, each through an anonymous BaseListAdapter. Tapping a tag stores its id in a static
 * field and moves the highlight. The reset button clears both ids and rebuilds the layouts, and
 * the confirm button broadcasts both ids and closes the drawer. Every view creation clears the
 * picks and starts a fresh load.
 */
package com.zaldevo.imooc.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.model.CourseCategory;
import com.zaldevo.base.model.Response;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.LoadCallback;
import com.zaldevo.imooc.logic.utils.AppConfig;
import com.zaldevo.imooc.ui.adapter.BaseListAdapter;
import com.zaldevo.imooc.ui.base.MCBaseV4Fragment;
import com.zaldevo.imooc.ui.view.AutoFlowLayout;
import com.zaldevo.uikit.toast.ToastUtil;

import org.json.JSONObject;

/**
 * ValidFragment turns off the lint check that fragments have only a no-argument constructor; this
 * one needs the drawer and its child passed in.
 */
@SuppressLint("ValidFragment")
public class CourseFilterFragment extends MCBaseV4Fragment implements
		View.OnClickListener {
	private DrawerLayout drawer;
	
	/**
	 * Drawer child that the confirm button closes.
	 */
	private FrameLayout container;
	private AutoFlowLayout classLayout;
	private AutoFlowLayout courseLayout;
	CourseCategory filterData;
	BaseListAdapter courseAdapter;
	BaseListAdapter classAdapter;
	/**
	 * The tags are static, so a pick is shared by all instances. Each stays null until a pick,
	 * and reset or rebinding the views clears it.
	 */
	private static String courseTag;
	private static String classTag;
	/**
	 * Replaced with a new instance on each bindViews.
	 */
	ContentLoader loader ;
	private FilterListener listener;
	private LayoutInflater inflater;
	public CourseFilterFragment(DrawerLayout drawer,FrameLayout container){
		this.drawer = drawer;
		this.container = container;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView =
		inflater.inflate(AppResources.LayoutResources.fragment_patrol_filter, null);
		bindViews(mView);
		return mView;
	}
	
	private void bindViews(View parent) {
		courseLayout = (AutoFlowLayout) parent.findViewById(AppResources.IdResources.afl_cotent);
		classLayout = (AutoFlowLayout) parent.findViewById(AppResources.IdResources.afl_cotent1);
		TextView tv_recover = (TextView) parent.findViewById(AppResources.IdResources.tv_recovery1);
		TextView tv_comfirm = (TextView) parent.findViewById(AppResources.IdResources.tv_confirm1);
		tv_recover.setOnClickListener(this);
		tv_comfirm.setOnClickListener(this);
		// The layouts are emptied and both picks cleared before the reload, so a recreated view
		// starts with no tags and no stale pick.
		courseLayout.removeAllViews();
		classLayout.removeAllViews();
		courseTag = null;
		classTag = null;
		// Kept for the adapters' createView, which inflate each tag view with it.
		inflater = LayoutInflater.from(getActivity());
		loader = new ContentLoader();
		loadFilterData();		
	}

	@Override
	public void onClick(View v) {
		// Reset removes every tag view and sets the same adapters again, rebuilding the tags with
		// the normal background. Any exception just ends the click.
		if (v.getId() == AppResources.IdResources.tv_recovery1) {
			courseTag = null;
			classTag = null;
			try {
				courseLayout.removeAllViews();
				classLayout.removeAllViews();
				classLayout.setAdapter(classAdapter);
				courseLayout.setAdapter(courseAdapter);
			} catch (Exception e) {
				return;
			}
		}
		// Receivers of the "refreshByTypeCouser" action get both ids as string extras; either is
		// null when nothing was picked on its side.
		if (v.getId() == AppResources.IdResources.tv_confirm1) {
			try {
				Intent intent = new Intent();
				intent.setAction("refreshByTypeCouser");
				intent.putExtra("courseTag", courseTag);
				intent.putExtra("classTag", classTag);
				getActivity().sendBroadcast(intent);
				drawer.closeDrawer(container);;
			} catch (Exception e) {
				return;
			}
		}
	}
	
	public void setOnFilterListener(FilterListener listener){
		this.listener = listener;
	}
	
	public interface FilterListener{
		void onFilterChanged(String course,String clazz);
	};

	public void loadFilterData() {
		loader.loadCourseTypes(new LoadCallback() {
			
					@Override
					public void onResult(ApiResult2 result, JSONObject obj) {
						// Only success parses data; network failure and plain failure show
						// separate toasts, and any other result code shows nothing.
						if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
							try {
								// "data" holds a JSON string parsed into a CourseCategory. Any
								// error is printed, shown as a toast, and leaves both adapters unset.
								String json = obj.getString("data");
								CourseCategory coursecategory = new CourseCategory();
								filterData = (CourseCategory) coursecategory.parse(json);
								setupAdapters();
							} catch (Exception e) {
								e.printStackTrace();
								showTypeError();
							}
						} else if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
							ToastUtil
									.show(getActivity(), "网络连接失败");
						} else if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_FAILURE) {
							ToastUtil
									.show(getActivity(), "请求数据失败");
						}
					}
				}, getActivity());
	}

	public void setupAdapters() {
		// Raw-typed adapter over the children, so each item is cast to CourseCategory when read.
		courseAdapter = new BaseListAdapter(filterData.getChildren()) {
			@Override
			public View createView(int position) {
				View view = inflater.inflate(
						AppResources.LayoutResources.special_item, null);
				TextView textView = (TextView) view
						.findViewById(AppResources.IdResources.tv_attr_tag);
				textView.setText(((CourseCategory) filterData.getChildren().get(position)).getName());
				return view;
			}
		};
		courseLayout.setAdapter(courseAdapter);
		courseLayout.setOnItemClickListener(new AutoFlowLayout.IOnItemClickListener() {

			@Override
			public void onItemClick(int position, View childView) {
				// For example, tapping position 2 sets courseTag to the id of child 2, resets
				// every tag to the normal drawable and then highlights the tapped one. The loop
				// assumes the layout holds one child view per item in the same order.
				courseTag = ((CourseCategory) filterData.getChildren().get(position)).getId();
				for (int i = 0; i < filterData.getChildren().size(); i++) {
					TextView textView = (TextView) courseLayout.getChildAt(i)
							.findViewById(
									AppResources.IdResources.tv_attr_tag);
					textView.setBackgroundDrawable(getResources().getDrawable(
									AppResources.DrawableResources.search_shape_item));
				}
				TextView textView = (TextView) childView
						.findViewById(AppResources.IdResources.tv_attr_tag);
				textView.setBackgroundDrawable(getResources().getDrawable(
						AppResources.DrawableResources.auto_font_bnt_bg));
			}
		});

		
		classAdapter = new BaseListAdapter<CourseCategory>(filterData.getSubItems()) {

			@Override
			public View createView(int position) {
				View view = inflater.inflate(
						AppResources.LayoutResources.special_item, null);
				TextView textView = (TextView) view
						.findViewById(AppResources.IdResources.tv_attr_tag);
				// When AppConfig.deviceId is "thjspx", class tags show the parent's name, and the
				// click handler below stores the parent's id, so text and id refer to the same
				// category in both branches.
				if ("thjspx".equals(AppConfig.deviceId)) {
					textView.setText(((CourseCategory) filterData.getSubItems().get(position))
							.getFatherName());
				} else {
					textView.setText(((CourseCategory) filterData.getSubItems().get(position))
							.getName());
				}
				return view;
			}
		};
		classLayout.setAdapter(classAdapter);
		classLayout.setOnItemClickListener(new AutoFlowLayout.IOnItemClickListener() {

			@Override
			public void onItemClick(int position, View childView) {
				if ("thjspx".equals(AppConfig.deviceId)) {
					classTag = ((CourseCategory) filterData.getSubItems().get(position))
							.getFatherId();
				} else {
					classTag = ((CourseCategory) filterData.getSubItems().get(position)).getId();
				}
				// Same reset-then-highlight as the course tags, driven by the sub item count.
				for (int i = 0; i < filterData.getSubItems().size(); i++) {
					TextView textView = (TextView) classLayout.getChildAt(i)
							.findViewById(
									AppResources.IdResources.tv_attr_tag);
					textView.setBackgroundDrawable(getResources().getDrawable(
									AppResources.DrawableResources.search_shape_item));
				}
				TextView textView = (TextView) childView
						.findViewById(AppResources.IdResources.tv_attr_tag);
				textView.setBackgroundDrawable(getResources().getDrawable(
						AppResources.DrawableResources.auto_font_bnt_bg));
			}
		});
	}

	public void showTypeError() {
		// Shown when the "data" field is missing or cannot be parsed, leaving both tag lists
		// empty.
		ToastUtil.show(getActivity(), "类型获取失败");
	}

}
