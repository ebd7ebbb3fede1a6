/*
 * Shows a course's description, learning target and teacher list inside ShowMoocActivity. Once the
 * activity exists, the fragment finds its views through the activity, takes the course from it and
 * asks a ContentLoader for the detail. The loader answers through onResult, which fills the text
 * views and builds one TeacherLayout row per teacher. updateCourse repeats the request for a
 * course with a different id, so it depends on onActivityCreated having set the presenter and
 * course first.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevo.base.model.Response;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.CourseDetail;
import com.zaldevo.imooc.logic.model.UserInfo;
import com.zaldevo.imooc.logic.service.ChapterPresenter;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.utils.WebViewUtils;
import com.zaldevo.imooc.ui.base.MCBaseFragment;
import com.zaldevo.uikit.util.ScreenUtil;
import cn.com.quabetra.AppResources;

import java.util.List;

public class CourseDetailFragment extends MCBaseFragment implements ResultCallback {
    /**
     * Written only by setLoaded; neither loading nor onResult touches it.
     */
    private boolean loaded;
    private TextView courseInfoView;
    private TextView targetInfoView;
    private TextView courseNameView;
    private LinearLayout teacherLayout;
    private TextView noInfoView;
    private ChapterPresenter presenter;
    private Course course;

    public boolean isLoaded() {
        return this.loaded;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        this.presenter = new ContentLoader();
        // The cast requires the host activity to be a ShowMoocActivity.
        course = ((ShowMoocActivity) getActivity()).getCourse();
        // Views are looked up through the activity's hierarchy rather than the view returned by
        // onCreateView.
        teacherLayout = (LinearLayout) getActivity().findViewById(AppResources.IdResources.teacher_layout);
        courseInfoView = (TextView) getActivity().findViewById(AppResources.IdResources.course_info);
        noInfoView = (TextView) getActivity().findViewById(AppResources.IdResources.no_info);
        courseNameView = (TextView) getActivity().findViewById(AppResources.IdResources.course_name);
        // The loader receives this fragment as its ResultCallback, so the answer arrives in
        // onResult.
        presenter.loadCourseDetail(null, course.getId(), this, getActivity());
        targetInfoView=(TextView) getActivity().findViewById(AppResources.IdResources.target_info);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, the layout's root layout_ attributes are not applied.
        View view = inflater.inflate(AppResources.LayoutResources.course_detail_layout, null);
        return view;
    }

    @Override
    public void onResult(ApiResult2 result, List list) {
        CourseDetail detail = null;
        // Only the first list element is used as the course detail.
        if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
            if (list == null) {
                return;
            }
            detail = (CourseDetail) list.get(0);
            if (detail == null) {
                return;
            }

            if (detail != null) {
                // A blank description, or the literal text "null", shows the placeholder; anything
                // else is parsed as HTML.
                if (TextUtils.isEmpty(detail.getDescription()) || "null".equals(detail.getDescription())) {
                    courseInfoView.setText("暂无");

                } else {
                    courseInfoView.setText(Html.fromHtml(detail.getDescription()));

                }
                if (TextUtils.isEmpty(detail.getTarget()) || "null".equals(detail.getTarget())) {
                    targetInfoView.setText("暂无");

                } else {
                    targetInfoView.setText(Html.fromHtml(detail.getTarget()));

                }
            }
            ShowMoocActivity showMoocActivity = (ShowMoocActivity) this.getActivity();
            try {
                if (showMoocActivity != null && showMoocActivity.getCourse() != null) {
                    courseNameView.setText(showMoocActivity.getCourse().getName());
                }
                // The placeholder height is AppConstants.NO_INFO_HEIGHT scaled for the current
                // screen by ScreenUtil.
                final ScreenUtil cu = ScreenUtil.getInstance(getActivity());
                int nullHeight = cu
                        .scale(AppConstants.NO_INFO_HEIGHT);
                ViewGroup.LayoutParams param = noInfoView.getLayoutParams();
                param.height = nullHeight;
                noInfoView.setLayoutParams(param);
                // Clearing old rows keeps a second onResult, such as one after updateCourse, from
                // adding duplicate teachers.
                if (teacherLayout.getChildCount() > 0) {
                    teacherLayout.removeAllViews();
                }
                // An empty teacher list shows the placeholder and stops. A null list falls through
                // and is handled at the null check below.
                if (detail.getTeachers() != null && detail.getTeachers().size() == 0) {
                    noInfoView.setVisibility(View.VISIBLE);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                teacherLayout.setVisibility(View.GONE);
                noInfoView.setVisibility(View.VISIBLE);
                return;
            }

        }
        // For any non-success code, detail is still null, so this returns even when the code is
        // not EMPTY.
        if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_EMPTY||detail==null) {
            return;
        }
        try {
            if (detail.getTeachers() == null) {
                return;
            }
            // Each teacher becomes a row: the name is set but hidden, and the introduction (or the
            // placeholder) is rendered in a WebView.
            for (int i = 0; i < detail.getTeachers().size(); i++) {
                UserInfo userInfo = (UserInfo) detail.getTeachers().get(i);
                TeacherLayout itemLayout = new TeacherLayout(getActivity());
                WebView tview = (WebView) itemLayout.findViewById(AppResources.IdResources.teacher_info);
                TextView teacherNameText = (TextView) itemLayout.findViewById(AppResources.IdResources.teacher_name);
                View bottomLine=(View) itemLayout.findViewById(AppResources.IdResources.bottom_line);
                teacherNameText.setText(userInfo.getName());
                teacherNameText.setVisibility(View.GONE);
                if (TextUtils.isEmpty(userInfo.getIntroduction()) || "null".equals(userInfo.getIntroduction())) {
                    WebViewUtils.loadDetailContent("暂无", tview, getActivity());

                } else {
                    WebViewUtils.loadDetailContent(userInfo.getIntroduction(), tview, getActivity());

                }
                // Only the last row loses its divider; with three teachers, just i == 2 hides it.
                if(i==detail.getTeachers().size()-1){
                    bottomLine.setVisibility(View.GONE);
                }
                teacherLayout.addView(itemLayout);
                // The placeholder is hidden once at least one row is added.
                noInfoView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            teacherLayout.setVisibility(View.GONE);
            noInfoView.setVisibility(View.VISIBLE);
        }
    }

    public void updateCourse(Course course) {
        // A reload happens only when a course is already held and the new id differs. Otherwise
        // neither the field nor the view changes.
        if (this.course != null && this.course.getId() != course.getId()) {
            this.course = course;
            presenter.loadCourseDetail(null, course.getId(), this, getActivity());
        }
    }

    /**
     * Only stores the flag the host reads through isLoaded.
     */
    public void setLoaded(boolean b) {
        int pageName = AppResources.StringResources.course_details_page_name;
        this.loaded = b;
    }
}
