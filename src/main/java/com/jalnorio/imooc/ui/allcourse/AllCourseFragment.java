/*
 * Builds the adapter for a course-list fragment. Each row is filled from a Course: its name, a
 * learned, unlearned or in-progress label with a colored percentage and a progress bar, the
 * teacher, type, learner count and a round thumbnail sized from the screen. initAdapter overrides
 * the base fragment's hook and assigns the inherited adapter field. Each call to convert also
 * hides the inherited progressBar.
 */
package com.jalnorio.imooc.ui.allcourse;

import android.view.View;
import android.view.ViewGroup.LayoutParams;

import cn.com.calvotra.mooc.R;

import com.zaldevo.base.adapter.QuickAdapter;
import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.asyncimage.ImageManager;
import com.zaldevo.base.asyncimage.ImageTypes;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.ui.mymooc.BaseCourseListFragment;
import com.zaldevo.uikit.util.ScreenUtil;

public class AllCourseFragment extends BaseCourseListFragment{
	
	@Override
	public void initAdapter() {
		 adapter = new QuickAdapter<Course>(getHostContext(),R.layout.allcourse_item_layout) {
			@Override
			protected void convert(AdapterViewHolder holder, final Course item) {
				// An exception from any setter stops binding for that row at that point and is
				// discarded, so later views keep whatever the recycled row last showed.
				try {
					progressBar.setVisibility(View.GONE);
					holder.findView(R.id.downloading_img).setVisibility(View.GONE);
					holder.setText(R.id.name, item.getName());//课程名称
					// "1".equals tolerates a null status. Only "1" hides the empty_couser view;
					// any other value, null included, shows it.
					if("1".equals(item.getStatus())){
						holder.findView(R.id.empty_couser).setVisibility(View.GONE);
					}else{
						holder.findView(R.id.empty_couser).setVisibility(View.VISIBLE);
					}
					if(item.getProgress()!=null && isNumeric(item.getProgress())){
						// Progress is a numeric string. A value that cannot be parsed skips the
						// progress views; the rest of this row is still set.
						double progress=Double.parseDouble(item.getProgress());
						// The bar takes the truncated value while the text keeps the fraction. For
						// example, 45.7 gives a bar at 45 and the text "45.7%".
						int m=(int)progress;
						
						// There are three bands. At 100 or above, the text is pinned to "100%".
						// Exactly 0 gets its own label. Everything else, including negative
						// values, falls to the in-progress branch.
						if(progress>=100){
							holder.setText(R.id.learn_tv, "已学");//课程已学完
							holder.setTextColor(R.id.learn_tv, getHostContext().getResources().getColor(R.color.trans_progress_start));
							holder.setText(R.id.show_progress_count, "100%");
							holder.setProgressAndMax(R.id.progressBar,m,100);
						}else if(progress==0){
							holder.setText(R.id.learn_tv, "未学");//课程未学
							holder.setTextColor(R.id.learn_tv, getHostContext().getResources().getColor(R.color.red_color));
							holder.setText(R.id.show_progress_count, "0.0%");
							holder.setProgressAndMax(R.id.progressBar,m,100);
						}else{
							holder.setText(R.id.learn_tv, "在学");//课程在学
							holder.setTextColor(R.id.learn_tv, getHostContext().getResources().getColor(R.color.trans_progress_failed));
							// The double is concatenated through its default string form, so 30
							// shows as "30.0%" and 45.5 as "45.5%".
							holder.setText(R.id.show_progress_count, progress+"%");
							holder.setProgressAndMax(R.id.progressBar,m,100);
						}
					}
					holder.setText(R.id.learn_time, item.getLearnTime());//学习时间
					holder.setText(R.id.techer_name, item.getTeacherName());//名称
					holder.setText(R.id.couser_type_name, item.getCourseTypeName());//类型
					holder.setText(R.id.desc, "");//描述
					holder.setText(R.id.learnedcount_tv, item.getLearnedCount());//学习过该课程的人数
					// The image width is the screen-scaled COURSE_IMAGE_SCALE, and the height is
					// derived from that width. content_layout is then given the same size, so it
					// exactly covers the image.
					LayoutParams params = holder.findView(R.id.image).getLayoutParams();
					params.width = ScreenUtil.getInstance(getHostContext()).scale(AppConstants.COURSE_IMAGE_SCALE);
					params.height = ScreenUtil.getInstance(getHostContext()).heightForWidth(params.width);
					holder.findView(R.id.image).setLayoutParams(params);
					LayoutParams parent_params=holder.findView(R.id.content_layout).getLayoutParams();
			        parent_params.width=params.width;
			        parent_params.height=params.height;
			        holder.findView(R.id.content_layout).setLayoutParams(parent_params);
					holder.setDefaultImageResId(R.id.image, R.drawable.course_default_bg);//课程图片
					// The default drawable shows until the URL loads. The image is requested at
					// the computed width and height as a round image.
					holder.loadImage(R.id.image,item.getImageUrl(), ImageManager.getInstance().getImageLoader(), params.width,
							params.height, false,ImageTypes.ImageType.CICLE_IMAGE,null);
				} catch (Exception e) {
					
				}
			}
		};
	}

	/**
	 * Returns true when Double.parseDouble accepts the string, for example "12.5". The caller
	 * checks for null first, because parseDouble throws NullPointerException on null and only
	 * NumberFormatException is caught here.
	 */
	private static boolean isNumeric(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}
