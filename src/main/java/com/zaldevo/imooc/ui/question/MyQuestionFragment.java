/*
 * Lists the courses in which the user asked questions, each with its question count, page by page
 * through the question service. A tap opens MCQuestionMainActivity for that course.
 * MCMyQuestionSearchActivity shows the same rows filtered by a search term.
 */
package com.zaldevo.imooc.ui.question;

import android.content.Intent;
import android.os.Bundle;

import cn.com.quabetra.AppResources;

import com.zaldevo.imooc.logic.model.QuestionItem;
import com.zaldevo.imooc.logic.service.LiveService;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;

/**
 * The menu's "my questions": the user's courses with their question counts; a tap opens the
 * questions of that course.
 */
public class MyQuestionFragment extends MCBaseV4ListFragment {

    private LiveService courseLogic;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        courseLogic = new LiveService();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initView() {
        // The suffix follows each count, so a count of 3 reads "3 个问题".
        adapter = CourseListAdapterFactory.create(getActivity(), " 个问题");
    }

    @Override
    public int getEmptyIcon() {
        return AppResources.DrawableResources.no_message_icon;
    }

    @Override
    public String getEmptyText() {
        return "课程列表为空";
    }

    @Override
    public void loadData() {
        // 10 is the page size, and null is the search text that the search screen fills in with
        // the same call.
        courseLogic.loadQuestionCourseList(this.page, 10, null, this, getActivity());
    }

    @Override
    public void onItemClicked(Object item) {
        QuestionItem course = (QuestionItem) item;
        Intent intent = new Intent(getActivity(), MCQuestionMainActivity.class);
        // The row's course id, not its own id, selects the course to open.
        intent.putExtra("courseId", course.getCourseId());
        startActivity(intent);
    }
}
