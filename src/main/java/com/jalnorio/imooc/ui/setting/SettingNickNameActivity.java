/*
 * Lets the user edit the nickname: the screen opens with the extra oldNickName in its input, and
 * submitting non-blank text returns it as newNickName with result code 4 before finishing. Back
 * finishes without a result intent.
 */
package com.jalnorio.imooc.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;

import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.uikit.toast.ToastUtil;

public class SettingNickNameActivity extends MCBaseActivity implements View.OnClickListener {

	/********控件**********/
	private TextView titleLabel;
	private TextView editButton;
	private EditText nickNameInput;
	private ImageView backButton;

	
	/**
	 * 功能：生命周期方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_nickname);
		// initViews must run first, since it assigns nickNameInput.
		initViews();
		
		Intent intent = this.getIntent();
		String oldNickName = intent.getStringExtra("oldNickName");
	
		nickNameInput.setText(oldNickName);

	}

	/**
	 * 功能：视图控件的初始化
	 */
	private void initViews() {

		backButton = (ImageView) this.findViewById(R.id.back);//返回
		backButton.setOnClickListener(this);

		editButton = (TextView) this.findViewById(R.id.edit);//编辑
		// The edit button is shown and relabelled as the submit button.
		editButton.setVisibility(View.VISIBLE);
		editButton.setText("提交");
		editButton.setOnClickListener(this);
		
		titleLabel = (TextView) this.findViewById(R.id.title_label);//页面标题
		titleLabel.setText("昵称修改");
		
		nickNameInput = (EditText) this.findViewById(R.id.nickname);//输入框
	}

	/**
	 * 功能：为当前activity中的UI控件设置监听器（点击事件）
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			SettingNickNameActivity.this.finish();
			break;
		case R.id.edit:
			String inputText = nickNameInput.getText().toString();
			
			// Empty or whitespace-only text is rejected, but accepted text is returned untrimmed,
			// e.g. " Ann " comes back with its spaces.
			if(inputText.trim().equals("")){
				ToastUtil.showToast(this.getApplicationContext(), "昵称不能为空");
			}else{
				Intent intent = new Intent();
				intent.putExtra("newNickName", inputText);
				// The caller goes by the data, not the code: MCPersonInformationActivity handles
				// request 5 whenever data is non-null.
				setResult(4,intent);
				SettingNickNameActivity.this.finish();
			}
			break;
		default:
			ToastUtil.showToast(this.getApplicationContext(), "点击无效！！");
			break;
		}
	}
}
