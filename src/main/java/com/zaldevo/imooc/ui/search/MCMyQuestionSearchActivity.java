/*
 * Searches the courses in which the user asked questions. The base search activity owns the search
 * box and a preferences file under prefKey. The rows use the same count adapter as
 * MyQuestionFragment, and a tap opens MCQuestionMainActivity for the course. Results come from the
 * same service call as that fragment, with the typed text as the filter.
 */
package com.zaldevo.imooc.ui.search;

import android.content.Intent;
import android.os.Bundle;

import cn.com.quabetra.AppResources;

import com.zaldevo.imooc.logic.model.QuestionItem;
import com.zaldevo.imooc.logic.service.LiveService;
import com.zaldevo.imooc.ui.question.CourseListAdapterFactory;
import com.zaldevo.imooc.ui.question.MCQuestionMainActivity;

/**
 * Searches the courses of "my questions" by name; a tap opens the questions of that course.
 */
public class MCMyQuestionSearchActivity extends MCBaseSearchActivity {

    private LiveService searchLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        searchLogic = new LiveService();
        // Must precede super.onCreate, which opens the preferences file named by prefKey.
        prefKey = "SEARCH_KEY_MY_QUESTION_COURSE";
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getEmptyIcon() {
        return AppResources.DrawableResources.no_course_icon;
    }

    @Override
    public String getEmptyText() {
        return "课程列表为空";
    }

    @Override
    public void initView() {
        // Same suffix as MyQuestionFragment, so a row reads like "2 个问题".
        adapter = CourseListAdapterFactory.create(this, " 个问题");
    }

    @Override
    public void loadData() {
        // The page size of 10 matches MyQuestionFragment. The query is read from the box at each
        // load, so paging keeps the current text.
        searchLogic.loadQuestionCourseList(this.page, 10, searchEditText.getText().toString(), this, this);
    }

    @Override
    public void onItemClicked(Object item) {
        Intent intent = new Intent(this, MCQuestionMainActivity.class);
        // The row's course id, not its own id, selects the course.
        intent.putExtra("courseId", ((QuestionItem) item).getCourseId());
        this.startActivity(intent);
    }
}
