/*
 * Shows one question above its answers. onCreate stores the question id and the service before the
 * base list setup, and initView builds the answer row adapter and finds the header layout.
 * loadData fetches the whole thread in one call whose first item is the question: that item is
 * drawn into the header, and the remaining items go to the base list's onResult as the answers.
 * Tapping an answer does nothing.
 */
package com.zaldevo.imooc.ui.question;

import android.os.Bundle;
import android.view.ViewGroup;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.QuickAdapter;
import com.zaldevo.base.asyncimage.ImageManager;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.scorm.TimeUtils;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.QuestionItem;
import com.zaldevo.imooc.logic.service.LiveService;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.ui.base.MCBaseListActivity;

import java.util.List;

/**
 * A question (extra "questionId") above the list of its answers.
 */
public class MCQuestionDetailActivity extends MCBaseListActivity {

	private LiveService questionService;
	private String questionId;
	private ViewGroup questionLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both fields are set before super.onCreate, so they are ready if the base setup reaches
		// initView or loadData.
		questionId = getIntent().getStringExtra("questionId");
		questionService = new LiveService();
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getListLayoutId() {
		return AppResources.LayoutResources.activity_question_detail;
	}

	@Override
	public String getPageTitle() {
		return "问题详情";
	}

	@Override
	public int getEmptyIcon() {
		return AppResources.DrawableResources.no_message_icon;
	}

	@Override
	public String getEmptyText() {
		return "暂无答复";
	}

	@Override
	public void initView() {
		// The header container that showQuestion fills; it must exist before loadData's callback
		// arrives.
		questionLayout = (ViewGroup) findViewById(AppResources.IdResources.top_content);
		// The answers come in one reply, so there is no further page to pull.
		refreshView.setAllowFooterPull(false);
		// Answer rows reuse the item_question layout of the question lists.
		this.adapter = new QuickAdapter(this, AppResources.LayoutResources.item_question) {
			@Override
			protected void convert(AdapterViewHolder viewHolder, Object obj) {
				QuestionItem answer = (QuestionItem) obj;
				viewHolder.setText(AppResources.IdResources.tv_desc, answer.getContent());
				viewHolder.setText(AppResources.IdResources.tv_nick, answer.getNickName());
				viewHolder.setText(AppResources.IdResources.tv_time,
						TimeUtils.format(TimeUtils.parseAnyFormat(answer.getCreateTime()), TimeUtils.DATE_DOT));
				// The answer count, recommend badge and pictures are hidden on every bind, because
				// these parts belong only to a question.
				viewHolder.setVisible(AppResources.IdResources.tv_answer_count, false);
				viewHolder.setVisible(AppResources.IdResources.iv_recmd, false);
				viewHolder.setVisible(AppResources.IdResources.pic_content, false);
				// The avatar falls back to the default user image set just before the URL.
				MCImageView headImage = (MCImageView) viewHolder.findView(AppResources.IdResources.question_headimage);
				headImage.setDefaultImageResId(AppResources.DrawableResources.user_default_img);
				headImage.setImageUrl(answer.getHeadImageUrl(), ImageManager.getInstance().getImageLoader());
			}
		};
	}

	@Override
	public void loadData() {
		questionService.getQuestionDetail(questionId, new ResultCallback() {
			@Override
			public void onResult(ApiResult2 result, List list) {
				// Item 0 is the question itself, the rest are its answers.
				if (list != null && !list.isEmpty()) {
					// The header is drawn from the first item before the list is cut down to the
					// answers.
					showQuestion((QuestionItem) list.get(0));
					// subList makes a view of the same list without item 0. With only the question
					// present, size 1 gives subList(1, 1), an empty list of answers.
					list = list.subList(1, list.size());
				}
				// The cut list goes to the base list handler; a null or empty list passes through
				// unchanged and the header is left as it was.
				MCQuestionDetailActivity.this.onResult(result, list);
			}
		}, this);
	}

	/** Shows the question as its row in the question lists does. */
	private void showQuestion(QuestionItem question) {
		// A fresh one-item adapter draws the question with the same layout and binding as the
		// question lists.
		QuickAdapter questionAdapter = QuestionAdapterFactory.create(this);
		questionAdapter.addItem(question);
		// Cleared first, so a reload replaces the header instead of stacking a second copy.
		questionLayout.removeAllViews();
		// Position 0 is the only item; null means there is no recycled view to reuse.
		questionLayout.addView(questionAdapter.getView(0, null, questionLayout));
	}

	@Override
	public void onItemClicked(Object object) {
	}
}
