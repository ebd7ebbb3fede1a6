/*
 * Lists the questions of one course inside MCQuestionMainActivity. The course id comes from the
 * host activity. The data comes from a LiveService used through the QuestionDataLoader type, and
 * the shared question adapter draws the rows. A tap opens MCQuestionDetailActivity for that
 * question.
 */
package com.zaldevo.imooc.ui.question;

import android.content.Intent;
import android.os.Bundle;

import cn.com.quabetra.AppResources.DrawableResources;
import com.zaldevo.imooc.logic.model.QuestionItem;
import com.zaldevo.imooc.logic.service.LiveService;
import com.zaldevo.imooc.logic.service.QuestionDataLoader;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;

/**
 * The "new questions" tab of MCQuestionMainActivity: everyone's questions of the course.
 */
public class NewQuestionListFragment extends MCBaseV4ListFragment {
   private String courseId;
   private QuestionDataLoader dataLoader;

   @Override
   public int getEmptyIcon() {
       return DrawableResources.no_message_icon;
   }

   @Override
   public String getEmptyText() {
       return "问题列表为空";
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
       // The host must be MCQuestionMainActivity, or this cast fails. The id is read before
       // super.onActivityCreated, so it is set before any loading starts.
       courseId = ((MCQuestionMainActivity) getActivity()).getCourseId();
       dataLoader = new LiveService();
       super.onActivityCreated(savedInstanceState);
   }

   @Override
   public void loadData() {
       dataLoader.queryQuestionList(courseId, this.page, "general", "", this, getActivity());
   }

   @Override
   public void onItemClicked(Object item) {
       QuestionItem question = (QuestionItem) item;
       Intent intent = new Intent(getActivity(), MCQuestionDetailActivity.class);
       // MCQuestionDetailActivity reads only questionId; courseId goes along as well.
       intent.putExtra("questionId", question.getId());
       intent.putExtra("courseId", courseId);
       this.startActivity(intent);
   }

   @Override
   public void initView() {
       // This is the same adapter the question detail screen uses for its header, so a question
       // looks alike in both places.
       this.adapter = QuestionAdapterFactory.create(this.getActivity());
   }
}
