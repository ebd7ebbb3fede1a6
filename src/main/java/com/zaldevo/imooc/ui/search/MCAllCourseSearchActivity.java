/*
 * Shows course search results as rows built from Course objects and opens a tapped course in
 * ShowMoocActivity. This subclass supplies its history key and loader in onCreate, and the
 * MCBaseSearchActivity base drives the rest. There, performSearch resets the page to 1 and calls
 * loadData, which sends the typed query to ContentLoader with this activity as the callback. Each
 * row shows name, teacher, type, learn time, learned count, a progress label with bar, and an
 * image whose size is derived from the screen.
 */
package com.zaldevo.imooc.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.adapter.QuickAdapter;
import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.asyncimage.ImageManager;
import com.zaldevo.base.asyncimage.ImageTypes;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.service.ChapterPresenter;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;
import com.zaldevo.uikit.util.ScreenUtil;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

/**
 * @ClassName: MCAllCourseSearchActivity
 * @Description: 全部课程搜索
 */
public class MCAllCourseSearchActivity extends MCBaseSearchActivity implements  AdapterView.OnItemClickListener, ResultCallback, MCPullToRefreshView.OnHeaderRefreshListener, MCPullToRefreshView.OnFooterRefreshListener {

    private ChapterPresenter searchLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate because the base onCreate opens the
        // SharedPreferences file named by prefKey and loads history from it; set afterwards,
        // history would come from the file named by the default empty key.
        this.prefKey = "SEARCH_KEY_ALL_COURSE";
        this.searchLogic = new ContentLoader();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // Rows use the all-course item layout; the typed convert overload does the work and the
        // Object overload below only casts.
        this.adapter = new QuickAdapter(this, AppResources.LayoutResources.allcourse_item_layout) {
            protected void convert(AdapterViewHolder viewHolder, Course course) {
                // The download indicator on the row layout is always hidden in search results.
                viewHolder.findView(AppResources.IdResources.downloading_img).setVisibility(View.GONE);
                viewHolder.setText(AppResources.IdResources.name, course.getName());
                // With a null progress the label, percentage and bar are left untouched; otherwise
                // progress must be numeric text, since Double.parseDouble throws
                // NumberFormatException on anything else.
                if(course.getProgress()!=null)
                {
                    double percent = Double.parseDouble(course.getProgress());
                    // The bar gets the truncated whole number while the label keeps the decimal,
                    // e.g. "37.5" gives bar 37 of 100 and label "37.5%".
                    int percentInt = (int) percent;
                    // Anything at or above 100 is shown as learned with a fixed "100%" label,
                    // while the bar receives the raw truncated value.
                    if (percent >= 100) {
                        viewHolder.setText(AppResources.IdResources.learn_tv, "已学");
                        viewHolder.setTextColor(AppResources.IdResources.learn_tv, MCAllCourseSearchActivity.this.getResources().getColor(AppResources.ColorResources.trans_progress_start));

                        viewHolder.setText(AppResources.IdResources.show_progress_count, "100%");
                        viewHolder.setProgressAndMax(AppResources.IdResources.progressBar, percentInt, 100);
                    }
                    else if (percent == 0) {
                        viewHolder.setText(AppResources.IdResources.learn_tv, "未学");
                        viewHolder.setTextColor(AppResources.IdResources.learn_tv, MCAllCourseSearchActivity.this.getResources().getColor(AppResources.ColorResources.red_color));

                        viewHolder.setText(AppResources.IdResources.show_progress_count, "0.0%");
                        viewHolder.setProgressAndMax(AppResources.IdResources.progressBar, percentInt, 100);
                    } else {
                        viewHolder.setText(AppResources.IdResources.learn_tv, "在学");
                        viewHolder.setTextColor(AppResources.IdResources.learn_tv, MCAllCourseSearchActivity.this.getResources().getColor(AppResources.ColorResources.trans_progress_failed));

                        viewHolder.setText(AppResources.IdResources.show_progress_count, percent +"%");
                        viewHolder.setProgressAndMax(AppResources.IdResources.progressBar, percentInt, 100);
                    }
                }
                viewHolder.setText(AppResources.IdResources.learn_time, course.getLearnTime());
                viewHolder.setText(AppResources.IdResources.techer_name, course.getTeacherName());
                viewHolder.setText(AppResources.IdResources.couser_type_name, course.getTypeName());
                // The description view is always blanked.
                viewHolder.setText(AppResources.IdResources.desc, "");
                viewHolder.setText(AppResources.IdResources.learnedcount_tv, course.getLearnedCount());
                ViewGroup.LayoutParams params = viewHolder.findView(AppResources.IdResources.image).getLayoutParams();
                // Width comes from COURSE_IMAGE_SIZE scaled by ScreenUtil for this screen, and
                // height is then derived from that width, so both follow one value.
                params.width = ScreenUtil.getInstance(MCAllCourseSearchActivity.this).scale(AppConstants.COURSE_IMAGE_SIZE);
                params.height = ScreenUtil.getInstance(MCAllCourseSearchActivity.this).heightForWidth(params.width);
                viewHolder.findView(AppResources.IdResources.image).setLayoutParams(params);

                // The content layout is given exactly the image's width and height so the two
                // occupy the same box.
                ViewGroup.LayoutParams layoutParams = viewHolder.findView(AppResources.IdResources.content_layout).getLayoutParams();
                layoutParams.width = params.width;
                layoutParams.height = params.height;
                viewHolder.findView(AppResources.IdResources.content_layout).setLayoutParams(layoutParams);

                viewHolder.setDefaultImageResId(AppResources.IdResources.image, AppResources.DrawableResources.course_default_bg);
                // The image loads at the computed width and height as the circle image type, with
                // the default background set just above shown until it arrives.
                viewHolder.loadImage(AppResources.IdResources.image, course.getImageUrl(), ImageManager.getInstance().getImageLoader(), params.width, params.height, false, ImageTypes.ImageType.CICLE_IMAGE, null);
                if (course.getFocusState() == StudyItem.FocusState.MC_COURSE_FOCUSED) {
                }
            }

            @Override
            protected void convert(AdapterViewHolder viewHolder, Object obj) {
                // Items in this adapter must be Course objects; anything else fails the cast with
                // ClassCastException.
                convert(viewHolder,(Course) obj);
            }
        };
    }

    @Override
    public void loadData() {
        // Reads the search box text on every call, so each page request uses whatever text is in
        // the box at that moment, together with the current page.
        this.searchLogic.searchCourses(this.page,this.searchEditText.getText().toString(),this,this.context);
    }

    @Override
    public void onItemClicked(Object object) {
        // The tapped item must be a Course; it travels whole as the serializable "course" extra,
        // and the activity is started for a result with request code 10.
        Course course = (Course)object;
        Intent intent = new Intent(this, ShowMoocActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("course", course);
        intent.putExtras(bundle);
        startActivityForResult(intent, 10);
    }
}
