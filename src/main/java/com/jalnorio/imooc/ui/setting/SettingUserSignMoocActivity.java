/*
 * Edits the user's signature: the text field is prefilled from the "sign" extra with the cursor at
 * its end and the keyboard shown. settSign returns the text under "sign" inside a "bundle2" bundle
 * with result code 0, which SettingUserMoocActivity reads for request code 100. Pressing back
 * finishes with no data, so the caller leaves its signature unchanged.
 */
package com.jalnorio.imooc.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;

import com.zaldevo.imooc.ui.base.MCBaseActivity;

/**
 * 用户签名设置页面
 */
public class SettingUserSignMoocActivity extends MCBaseActivity {
	private EditText signEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_user_sign);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Opens the keyboard on entry and resizes the layout so the field stays visible above it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		TextView textView = (TextView) findViewById(R.id.setting_sign_main_TV);
		signEdit = (EditText) findViewById(R.id.setting_user_sign_ET);
		if (this.getIntent()!=null) {
			String sign = this.getIntent().getStringExtra("sign");
			if (sign != null) {
				signEdit.setText(sign);
				// Puts the cursor after the existing text so the user can keep typing.
				signEdit.setSelection(sign.length());
			}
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

	/**
	 * 完成签名的编辑
	 * @param view
	 */
	public void settSign(View view) {
		String user_sign = signEdit.getText().toString();
		Intent intent = new Intent();
		intent.setClass(this, SettingUserMoocActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("sign", user_sign);
		intent.putExtra("bundle2", mBundle);
		// The caller checks only that data is present, not this result code.
		setResult(0, intent);
		finish();
	}
}
