/*
 * Lets the user write a question for the course given in the intent. The title bar's right text
 * calls commit, which refuses blank input, shows a loading view and sends the text through the
 * question service. The callback hides the loading view and then either closes the screen with
 * result 1 or shows the server's description of the failure.
 */
package com.zaldevo.imooc.ui.question;

import android.os.Bundle;
import android.widget.EditText;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.model.Response.ResultCode;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.service.LiveService;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.List;

/**
 * Asks a question in a course (extra "courseId"). Once the server has it, the screen returns
 * result 1, on which MCQuestionMainActivity refreshes its lists.
 */
public class MCQuestionCommitActivity extends MCBaseActivity {

	private String courseId;
	private EditText contentText;
	private LiveService questionService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutResources.activity_send_question);
		courseId = getIntent().getStringExtra("courseId");
		questionService = new LiveService();
		contentText = (EditText) findViewById(AppResources.IdResources.et_desc);
		BaseTitleView titleView = (BaseTitleView) findViewById(AppResources.IdResources.rl_titile);
		titleView.setTitle("提问");
		titleView.setRightText("提交");
		// The right text is the only trigger for sending; there is no other submit path.
		titleView.setRigTextListener(new BaseTitleView.TitleClickListener() {
			@Override
			public void onClick2() {
				commit();
			}
		});
	}

	private void commit() {
		// Trimmed, so text made only of spaces counts as empty and is refused with a prompt before
		// any request.
		String content = contentText.getText().toString().trim();
		if (content.length() == 0) {
			ToastUtil.show(this, "请输入问题内容");
			return;
		}
		showLoadingView();
		questionService.saveQuestion(courseId, content, new ResultCallback() {
			@Override
			public void onResult(ApiResult2 result, List list) {
				// Cancelled before the code is checked, so the loading view goes away on success
				// and on failure alike.
				cancelLoading();
				if (result.getResultCode() == ResultCode.MC_RESULT_CODE_SUCCESS) {
					ToastUtil.show(MCQuestionCommitActivity.this, "提问成功");
					// The result is set before finish so the calling screen receives code 1.
					setResult(1);
					finish();
				} else {
					// On failure the screen stays open with the typed text, so the user can send
					// it again.
					ToastUtil.show(MCQuestionCommitActivity.this, result.getDescription());
				}
			}
		}, this);
	}
}
