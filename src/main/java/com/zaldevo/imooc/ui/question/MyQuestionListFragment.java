/*
 * Lists the questions the current user asked in one course, as the second page of
 * MCQuestionMainActivity's pager. It takes the course id from that host activity and the user id
 * from ConfigStore. Data comes through a LiveService used as the QuestionDataLoader. It fills the
 * hooks of MCBaseV4ListFragment: empty-state icon and text, adapter, data load and item click.
 */
package com.zaldevo.imooc.ui.question;

import android.content.Intent;
import android.os.Bundle;

import cn.com.quabetra.AppResources.DrawableResources;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.model.QuestionItem;
import com.zaldevo.imooc.logic.service.LiveService;
import com.zaldevo.imooc.logic.service.QuestionDataLoader;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;

public class MyQuestionListFragment extends MCBaseV4ListFragment {
   private String courseId;
   private String userId;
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
       // The cast ties this fragment to MCQuestionMainActivity; hosted in any other activity it
       // throws ClassCastException.
       courseId = ((MCQuestionMainActivity) getActivity()).getCourseId();
       userId = ConfigStore.getValue(AppConstants.USER_ID, getActivity()).toString();
       dataLoader = new LiveService();
       // The fields above are assigned before the base class runs its own setup, so courseId and
       // dataLoader are ready whenever loadData is called.
       super.onActivityCreated(savedInstanceState);
   }

   @Override
   public void loadData() {
       // The "myquestion" filter and the base class's current page select which page of
       // questions is requested.
       dataLoader.queryQuestionList(courseId, this.page, "myquestion", "", this,getActivity());
   }

   @Override
   public void onItemClicked(Object item) {
       QuestionItem question = (QuestionItem) item;
       Intent intent = new Intent(getActivity(),MCQuestionDetailActivity.class);
       // The detail screen receives both the question id and the course id this list was opened
       // with.
       intent.putExtra("questionId", question.getId());
       intent.putExtra("courseId", courseId);
       this.startActivity(intent);
   }

@Override
public void initView() {
	 // The adapter is built against the host activity, so it is created here and not in a
	 // constructor.
	 this.adapter= QuestionAdapterFactory.create(this.getActivity());
}
}
