/*
 * Search screen over the same homework course list as the fragment, loading ten courses a page
 * with the text in searchEditText as the query argument. Tapping a course opens
 * MCHomeworkListActivity with its courseId, without the fragment's check that the count is above
 * zero.
 */
package com.zaldevo.imooc.ui.homework;

import android.content.Intent;
import android.os.Bundle;

import cn.com.quabetra.AppResources;
import com.zaldevo.imooc.logic.model.QuestionItem;
import com.zaldevo.imooc.logic.service.LiveService;
import com.zaldevo.imooc.logic.service.QuestionDataLoader;
import com.zaldevo.imooc.ui.question.CourseListAdapterFactory;
import com.zaldevo.imooc.ui.search.MCBaseSearchActivity;

public class MCMyHomeWorkSearchActivity extends MCBaseSearchActivity {

    private QuestionDataLoader searchLogic;

    @Override
    public int getListLayoutId(){
        return AppResources.LayoutResources.common_search_layout;
    }

    @Override
    public int getEmptyIcon(){
        return AppResources.DrawableResources.no_course_icon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        searchLogic = new LiveService();
        // prefKey gets a value of its own before super.onCreate, so the base setup runs with both
        // it and the loader assigned.
        prefKey = "SEARCH_KEY_MY_HOMEWORK_COURSE";
        super.onCreate(savedInstanceState);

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
    public void initView() {
        adapter = CourseListAdapterFactory.create(this, " 个作业");
    }

    @Override
    public void loadData() {
        // The edit text is read on each load, so every page uses the query shown at that moment.
        searchLogic.loadCourseList(this.page, 10, searchEditText.getText().toString(), this, this);
    }

    @Override
    public void onItemClicked(Object item) {
        QuestionItem questionItem = (QuestionItem) item;
        String courseId = questionItem.getCourseId();
        Intent intent = new Intent(this, MCHomeworkListActivity.class);
        intent.putExtra("courseId", courseId);
        this.startActivity(intent);
    }

}
