/*
 * Small gender picker whose window is shifted from its default position. Touching the female or
 * male row finishes it with result code 0 and a bundle under bundle2 whose strResult is "0" for
 * female or "1" for male. The choice is made on the first touch event, not on release.
 */
package com.jalnorio.imooc.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.com.calvotra.mooc.R;

import com.jalnorio.imooc.service.RequestSigner;
import com.jalnorio.imooc.logic.service.RequestSignerImpl;
import com.zaldevo.imooc.ui.base.MCBaseActivity;

public class SettingUserGenderMoocActivity extends MCBaseActivity {

	private RequestSigner genderHelper = new RequestSignerImpl();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_user_gender_layout);

		WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x= -20;    
        // x and y are offsets of -20 and -100 from the position the window's gravity gives it.
        params.y=-100; 
        
        this.getWindow().setAttributes(params); 
		this.findViewById(R.id.female_layout).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				Intent intent = new Intent();
				// setClass only records a target in the returned intent; setResult does not start
				// that activity.
				intent.setClass(SettingUserGenderMoocActivity.this,SettingUserMoocActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("strResult", "0");
				intent.putExtra("bundle2", bundle);
				// 0 is the value of RESULT_CANCELED, so a caller can tell the choice only from the
				// bundle.
				setResult(0, intent );
				SettingUserGenderMoocActivity.this.finish();
				// The female row does not consume the touch, while the male row's listener returns
				// true; both have already finished the activity.
				return false;
			}
		});
		this.findViewById(R.id.male_layout).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent = new Intent();
				intent.setClass(SettingUserGenderMoocActivity.this,SettingUserMoocActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("strResult", "1");
				intent.putExtra("bundle2", bundle);
				setResult(0, intent );
				SettingUserGenderMoocActivity.this.finish();
				return true;
			}
		});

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
