/*
 * A feedback screen takes a message and a contact, checks them, and sends them through a
 * CrashReportSender with a loading dialog on screen. The result comes back to onResult. onResult
 * closes the dialog and shows a toast, and it closes the screen on success. onCreate sets up the
 * shared context, inputs and service. Clicks use them, so onCreate must run first.
 */
package com.jalnorio.imooc.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.calvotra.mooc.R;

import com.zaldevo.base.dialog.DialogHelper;
import com.zaldevo.base.model.Response.ResultCode;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.service.CourseApi;
import com.zaldevo.imooc.logic.service.CrashReportSender;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.utils.Validator;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.uikit.toast.ToastUtil;
import com.zaldevo.uikit.dialog.CommonDialogFragment;
import com.zaldevo.uikit.dialog.LoadingDialogFactory;

import java.util.List;

public class SuggestActivity extends MCBaseActivity implements View.OnClickListener,
		ResultCallback {
	private String serverAddress = AppConstants.SERVER_ADDRESS;
	private EditText contentInput;
	private EditText contactInput;
	private CourseApi suggestService;
	private ImageView backButton;
	private String content;
	private String contact;
	private Context context;
	private Dialog dialog;
	private Dialog tipDialog;
	private CommonDialogFragment progressDialog;
	private LoadingDialogFactory loader;
	private DialogHelper dialogFactory = new DialogHelper();

	@Override
	public void onResult(ApiResult2 result, List data) {
		// progressDialog is still null if a result arrives before any send, so it is checked
		// before dismissing.
		if (progressDialog != null && progressDialog.getUserVisibleHint()) {
			progressDialog.dismiss();
		}
		if (result.getStatus() == ResultCode.MC_RESULT_CODE_SUCCESS) {
			Toast.makeText(context,
					context.getResources().getString(R.string.suggest_success),
					Toast.LENGTH_LONG).show();
			// Only success closes the screen. The other statuses leave it open, so the user can
			// edit and resend.
			finish();
		} else if (result.getStatus() == ResultCode.MC_RESULT_CODE_EMPTY) {
			// nothing to report for an empty result
		} else if (result.getStatus() == ResultCode.MC_RESULT_CODE_FAILURE) {
			Toast.makeText(context,
					context.getResources().getString(R.string.suggest_fail),
					Toast.LENGTH_LONG).show();
		} else if (result.isError()) {
			Toast.makeText(context,
					context.getResources().getString(R.string.suggest_fail),
					Toast.LENGTH_LONG).show();
		} else {
			result.getStatus();
		}
	}
	
	

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.send) {
			this.contact = contactInput.getText().toString();
			this.content = contentInput.getText().toString();
			// The checks run in this order and stop at the first failure. For example, a
			// 401-character message with an empty contact shows only the too-long tip, and the
			// empty contact is never reported.
			if (TextUtils.isEmpty(this.content)) {
				Toast.makeText(context, R.string.suggest_tip_null,
						Toast.LENGTH_LONG).show();
			} else if (this.content.length() > 400) {
				Toast.makeText(context, R.string.suggest_tip_long,
						Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(this.contact)) {
				Toast.makeText(context, R.string.contact_tip_null,
						Toast.LENGTH_LONG).show();
			} else if (!(Validator.isPhoneNumber(contact) || Validator.isEmailAddress(contact) || Validator.isQqNumber(contact))) {
				ToastUtil.showToast(SuggestActivity.this, getResources().getString(R.string.contact_error));
			} else {
				// The dialog stays up until onResult dismisses it.
				progressDialog = dialogFactory.showLoadingDialog(this,
						context.getString(R.string.dialog_sendding),
						1);
				progressDialog.setCancelable(false);// 不响应返回键
				// The fields are read again here, but they give the same text stored just above.
				// This activity implements ResultCallback, so the outcome arrives in onResult.
				suggestService.queryItemRecord(contentInput.getText()
						.toString(), contactInput.getText().toString(), this,
						this);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest_layout);
		// onClick and onResult build their toasts and strings from this context.
		context = this;
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		contentInput = (EditText) findViewById(R.id.content);
		contactInput = (EditText) findViewById(R.id.contact_content);
		suggestService = new CrashReportSender();
		loader = new LoadingDialogFactory();

		try {
			// If the stored value is null, toString throws and the catch keeps the default
			// address. Any other exception also keeps the default.
			serverAddress = ConfigStore.get(AppConstants.SERVER_ADDRESS_KEY, this).toString();
		} catch (Exception e) {
			// keep the default server address
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
