/*
 * Searches questions, optionally within one course, and shows each as a row with content, author,
 * answer count, date, recommendation badge, avatar and pictures. onCreate captures the course id
 * and configures the base search screen. loadData then sends the typed text with that id to
 * LiveService, and tapping a row opens MCQuestionDetailActivity by question id.
 */
package com.zaldevo.imooc.ui.search;

import android.content.Intent;
import android.os.Bundle;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.adapter.QuickAdapter;
import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.asyncimage.ImageManager;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.scorm.TimeUtils;
import com.zaldevo.imooc.logic.model.QuestionItem;
import com.zaldevo.imooc.logic.service.LiveService;
import com.zaldevo.imooc.logic.service.QuestionDataLoader;
import com.zaldevo.imooc.ui.question.MCQuestionDetailActivity;
import com.zaldevo.imooc.ui.question.QuestionViewHelper;

import java.util.Date;

public class MCAllQueationSearchActivity extends MCBaseSearchActivity {

    private QuestionDataLoader searchLogic;
    private String courseId;

    @Override
    public int getListLayoutId() {
        return AppResources.LayoutResources.common_search_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // courseId stays null when the launching intent has no "courseId" extra, and that null is
        // passed on to the search call.
        if(this.getIntent()!=null)
            courseId = this.getIntent().getStringExtra("courseId");
        // Set before super.onCreate because the base onCreate opens its preferences and loads
        // history using prefKey.
        this.prefKey = "SEARCH_KEY_ALL_QUESTION";
        this.searchLogic = new LiveService();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        this.adapter = new QuickAdapter(this, AppResources.LayoutResources.item_question) {
            @Override
            protected void convert(AdapterViewHolder viewHolder, Object obj) {
                convert(viewHolder, (QuestionItem) obj);
            }

            protected void convert(AdapterViewHolder viewHolder, QuestionItem model) {
                viewHolder.setText(AppResources.IdResources.tv_desc, model.getContent());
                viewHolder.setText(AppResources.IdResources.tv_nick, model.getNickName());
                // The answer count arrives as text and must parse as an int; zero shows a
                // no-replies placeholder, and any other value is shown followed by a replies
                // suffix.
                if (Integer.parseInt(model.getAnswerCount()) == 0)
                    viewHolder.setText(AppResources.IdResources.tv_answer_count, "暂无答复");
                else
                    viewHolder.setText(AppResources.IdResources.tv_answer_count, model.getAnswerCount() + "答复");
                // The creation time may be in any format TimeUtils.parseAnyFormat accepts and is
                // redisplayed in its DATE_DOT pattern.
                Date date = TimeUtils.parseAnyFormat(model.getCreateTime());
                viewHolder.setText(AppResources.IdResources.tv_time, TimeUtils.format(date, TimeUtils.DATE_DOT));

                if (model.isRecommended())
                    viewHolder.setVisible(AppResources.IdResources.iv_recmd, true);
                else
                    viewHolder.setVisible(AppResources.IdResources.iv_recmd, false);
                MCImageView headImage = (MCImageView) viewHolder.findView(AppResources.IdResources.question_headimage);
                headImage.setDefaultImageResId(AppResources.DrawableResources.user_default_img);
                headImage.setImageUrl(model.getHeadImageUrl(), ImageManager.getInstance().getImageLoader());
                QuestionViewHelper.showPictures(viewHolder, model.getPictures(), MCAllQueationSearchActivity.this);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the list through refreshView only when a screen started with request code 2
        // returns RESULT_OK; other results change nothing here.
        if (resultCode == RESULT_OK && requestCode == 2) {
            if (this.refreshView != null) {
                this.refreshView.refresh();
            }
        }
    }

    private String questionId;
    @Override
    public void loadData() {
        // The "general" argument and the current box text go with courseId and page, and this
        // activity is passed in both of the last two positions.
        this.searchLogic.searchQuestions(courseId, this.page , "general", searchEditText.getText().toString(), this, this);
    }

    @Override
    public void onItemClicked(Object object) {
        // The id is kept in the questionId field as well as sent as the "questionId" extra; the
        // detail screen is started without a result request.
        this.questionId = ((QuestionItem)object).getId();
        Intent intent = new Intent(this, MCQuestionDetailActivity.class);
        intent.putExtra("questionId", questionId);
        this.startActivity(intent);
    }
}
