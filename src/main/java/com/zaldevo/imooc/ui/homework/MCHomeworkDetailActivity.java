package com.zaldevo.imooc.ui.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.quabetra.AppResources;

import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.HomeworkModel;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.toast.ToastUtil;

/**
 * The answer page of a homework ("homeworkModel"), opened by HomeworkHelper.openHomework: the
 * title and submission time, and the answer written on this device, kept with 保存 and handed
 * back to the list (RESULT_OK, "homeworkModel").
 */
public class MCHomeworkDetailActivity extends MCBaseActivity {

	private HomeworkModel homework;
	private String userId;
	private EditText answerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutResources.homework_detail_layout);
		homework = (HomeworkModel) getIntent().getSerializableExtra("homeworkModel");
		userId = ConfigStore.getValue(AppConstants.KEY_USER_ID, this).toString();
		((BaseTitleView) findViewById(AppResources.IdResources.rl_titile)).setTitle("我的作业");
		((TextView) findViewById(AppResources.IdResources.title_label)).setText(homework.getTitle());
		((TextView) findViewById(AppResources.IdResources.tjtime_label)).setText(getString(
				AppResources.StringResources.homework_commit_time, homework.getCommitStartTime(), homework.getCommitEndTime()));
		answerView = (EditText) findViewById(AppResources.IdResources.answer_content);
		String draft = HomeworkHelper.loadDraft(this, homework.getCourseId(), homework.getId(), userId);
		if (draft != null) {
			answerView.setText(draft);
		}
		findViewById(AppResources.IdResources.bt_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeworkHelper.saveDraft(MCHomeworkDetailActivity.this, homework.getCourseId(), homework.getId(), userId,
						answerView.getText().toString());
				ToastUtil.show(MCHomeworkDetailActivity.this, "作业已保存");
				// a homework done is one to submit; the list shows it in its row
				if (homework.getStatus() == 0) {
					homework.setStatus(1);
				}
				setResult(RESULT_OK, new Intent().putExtra("homeworkModel", homework));
				finish();
			}
		});
	}
}
