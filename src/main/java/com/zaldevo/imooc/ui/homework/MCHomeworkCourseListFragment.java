/*
 * Shows courses with their homework counts, ten per page, each count labelled by the adapter
 * factory's suffix. onActivityCreated registers refresh and reload actions before the base list
 * setup, and loadData fetches pages through a LiveService. Tapping a course opens
 * MCHomeworkListActivity with its courseId, but only when the course's count is above zero.
 */
package com.zaldevo.imooc.ui.homework;

import android.content.Intent;
import android.os.Bundle;

import cn.com.quabetra.AppResources;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.QuestionItem;
import com.zaldevo.imooc.logic.service.LiveService;
import com.zaldevo.imooc.logic.service.QuestionDataLoader;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;
import com.zaldevo.imooc.ui.question.CourseListAdapterFactory;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MCHomeworkCourseListFragment extends MCBaseV4ListFragment{

    private QuestionDataLoader courseLogic;
    
    @Override
    public void onActivityCreated(
            Bundle savedInstanceState) {
        // The loader and the action list are set before super.onActivityCreated, so both are in
        // place when the base class setup runs.
        courseLogic = new LiveService();
        List<String> actionList = new ArrayList<String>();
        actionList.add(AppConstants.ACTION_HOMEWORK_COURSE_REFRESH);
        actionList.add(AppConstants.ACTION_HOMEWORK_COURSE_RELOAD);
        setActions(actionList);
        
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initView() {
        adapter = CourseListAdapterFactory.create(getActivity(), " 个作业");
    }

    @Override
    public int getEmptyIcon() {
        return AppResources.DrawableResources.no_message_icon;
    }

    @Override
    public String getEmptyText() {
        return "作业列表为空";
    }

    @Override
    public void loadData() {
        // The page number comes from the base class and the page size is fixed at 10; the third
        // argument is null here, where the search activity passes its query text.
        courseLogic.loadCourseList(this.page, 10, null, this, getActivity());
    }
    
    @Override
    public void onItemClicked(Object item) {
        QuestionItem questionItem = (QuestionItem) item;
        String courseId = questionItem.getCourseId();
        //跳转
        if (questionItem.getCount() > 0) {
            Intent intent = new Intent(getActivity(), MCHomeworkListActivity.class);
            intent.putExtra("courseId", courseId);
            startActivity(intent);
        } else {
            ToastUtil.show(getActivity(), "暂无作业哦 =_=");
        }
    }

}
