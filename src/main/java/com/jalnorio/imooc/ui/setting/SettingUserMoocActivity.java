/*
 * Shows the user's gender, signature and avatar read from ConfigStore, and opens sub-screens to
 * edit each of them. Edits come back through onActivityResult, which updates the views, writes the
 * new value to ConfigStore, sends it through dataService, and broadcasts ACTION_AVATAR_CHANGED
 * when the avatar changes. The gender and photo screens share request code 0, so the extras in the
 * returned intent decide which branch runs. Request code 100 belongs to the signature screen.
 * Result code 8 carries a local avatar path from the photo screen and is checked for any request
 * code.
 */
package com.jalnorio.imooc.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;

import com.zaldevo.imooc.logic.utils.ImageUtils;
import com.jalnorio.imooc.model.OperationResult;
import com.jalnorio.imooc.model.UserProfile;
import com.jalnorio.imooc.service.RequestSigner;
import com.jalnorio.imooc.logic.service.RequestSignerImpl;
import com.jalnorio.imooc.ui.index.AppInitializer;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.CircleImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户设置页面
 */
public class SettingUserMoocActivity extends MCBaseActivity {
	TextView  genderText;
	TextView signText;
	CircleImageView avatarView;
	private TextView titleText;
	private UserProfile userData = null;
	private OperationResult requestHelper = null;
	/**
	 * Sends the updated gender and signature through buildRequestUrl, and sends the decoded avatar
	 * bitmap through applyParams.
	 */
	private RequestSigner dataService = new RequestSignerImpl();
	private Context appContext;
	/**
	 * Holds the last gender returned by the gender screen; the server callback reads this field
	 * again when it stores the value.
	 */
	private String gender;
	private String sign;
	private String avatarPath;
	/**
	 * doInBackground only delegates to runTask, which yields an empty string unless a subclass
	 * overrides it.
	 */
	private class BackgroundStringTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return runTask(params);
		}

		protected String runTask(String... params) {
			return "";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_user);
		genderText = (TextView) findViewById(R.id.genderValueTV);
		signText = (TextView) findViewById(R.id.signValueTV);
		avatarView=(CircleImageView) findViewById(R.id.avatar);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.appContext = getApplicationContext();
		// The profile fields are filled in only when a user id is stored; otherwise the views keep
		// their layout defaults.
		String uid = ConfigStore.getValue(AppConstants.KEY_USER_ID,getApplicationContext())
				.toString();
		if (uid != null && !"".equals(uid)) {
			String avatarUrl = ConfigStore.getAvatarUrl(this.appContext);
			String gender=ConfigStore.getGender(this.appContext);
			String sign=ConfigStore.getSign(this.appContext);
			avatarPath=ConfigStore.getAvatarPath(this.appContext);
			if(gender!=null&&!"".equals(gender)){
				// "1" shows 男 and any other non-empty value shows 女; the result handler maps "0"
				// to 女 and everything else to 男, so "0" and "1" display the same way on both
				// paths.
				if("1".equals(gender)){
					genderText.setText("男");
				}else{
					genderText.setText("女");
				}
			}
			if(sign!=null&&!"".equals(sign)){
				// Long signatures are cut to 40 characters plus "...": a 45-character signature
				// shows its first 40 characters followed by "...", while a 40-character one shows
				// unchanged.
				if(sign.length()>40){
					signText.setText(sign.substring(0, 40)+"...");
				}else{
					signText.setText(sign);
				}
			}
			// A stored local file path takes priority over the remote avatar URL, so a freshly
			// cropped photo shows even before the server copy is updated.
			if((avatarPath!=null)&&!"".equals(avatarPath)){
				Bitmap bm=BitmapFactory.decodeFile(avatarPath);
				avatarView.setImageBitmap(bm);
			}else if(!TextUtils.isEmpty(avatarUrl)){
				avatarView.setImageUrl(avatarUrl);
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

	public void signClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("sign", ConfigStore.getSign(this.appContext));
		intent.setClass(this, SettingUserSignMoocActivity.class);
		// Request code 100 routes the signature screen's result to the sign branch of
		// onActivityResult.
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_from_left);
	}

	public void settingGender(View view) {
		Intent intent = new Intent(this, SettingUserGenderMoocActivity.class);
		// Uses request code 0, the same as settingPhoto; onActivityResult tells the two apart by
		// whether the result holds "bundle2", "photo" or a "bitmap" byte array.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The child screens set result code 0 explicitly when they return data.
		if (requestCode == 0 && resultCode == 0 && data != null) {
			Bundle bundle = data.getBundleExtra("bundle2");
			byte[] byteArray = data.getByteArrayExtra("bitmap");
			if (bundle != null) {
				gender = bundle.getString("strResult");
				String sign = bundle.getString("sign");
				// A bundle without "strResult" is treated as a photo result and read from the
				// "photo" bundle instead.
				if (null != gender) {
					// 更新个人模块上的性别数据
					ConfigStore.setGender(gender, this.appContext);
					if ("0".equals(gender)) {
						genderText.setText("女");
					} else {
						genderText.setText("男");
					}
					// Only the gender key is sent; the callback writes the gender field into
					// ConfigStore again once the request answers.
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("gender", gender);
					dataService.buildRequestUrl(null,
							0, params, 0l, new ResultCallback() {
								@Override
								public void onResult(ApiResult2 result,
										List list) {
									ConfigStore.setGender(gender, appContext);
								}
							}, this.appContext);
				} else {
					Bundle bundle2 = data.getBundleExtra("photo");
					if (bundle2 != null) {
						String url = bundle2.getString("url");
						Bitmap bitmap= loadBitmap(url);
						avatarView.setImageBitmap(bitmap);
						ConfigStore.setAvatarPath(url, this.appContext);
						Intent intent = new Intent();
						intent.setAction(AppConstants.ACTION_AVATAR_CHANGED);
						sendBroadcast(intent);
					}
				}
			} else if (byteArray != null && data != null) {
				// Reached when the photo screen forwards a cropped image as a byte array under
				// "bitmap".
				Bitmap b = null;
				if (data != null) {
					byte[] bitmapArr = data.getByteArrayExtra("bitmap");
					if (bitmapArr != null) {
						b = BitmapFactory.decodeByteArray(bitmapArr, 0,
								bitmapArr.length);
					}
				}

				if (b != null) {
					avatarView.setImageBitmap(b);
					// The upload URL and the decoded bitmap travel together in one map to
					// applyParams.
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("url", AppInitializer.avatarUploadUrl);
					params.put("bitmap", b);
					dataService.applyParams(params, this.appContext);
					ConfigStore.setAvatarPath("/mnt/sdcard/temp.jpg", this.appContext);
					Intent intent = new Intent();
					intent.setAction(AppConstants.ACTION_AVATAR_CHANGED);
					sendBroadcast(intent);
				}
			}

		}
		if (requestCode == 100 && data != null) {
			// The signature screen puts its text in "bundle2" under "sign"; pressing back there
			// finishes with no data, so this branch is skipped.
			sign = data.getBundleExtra("bundle2").getString("sign");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("sign", sign);
			if(sign.length()>40){
				signText.setText(sign.substring(0, 40)+"...");
			}else{
				signText.setText(sign);
			}
			// 更新个人模块上的签名数据
			ConfigStore.setSign(sign,
					this.appContext);
			dataService.buildRequestUrl(null,
					0, params, 0l, new ResultCallback() {
						@Override
						public void onResult(ApiResult2 result,
								List list) {
						}
					}, this.appContext);
		}
		// The photo screen sets result code 8 with the saved file path under "url" after its
		// upload answers; the view and stored path change only if that file decodes.
		if (resultCode == 8 && data != null) {
			String localPath = data.getStringExtra("url");
			Bitmap bitmap = ImageUtils.loadBitmap(localPath);
			if (null != bitmap) {
				avatarView.setImageBitmap(bitmap);
				ConfigStore.setAvatarPath(localPath, this.appContext);
				Intent intent = new Intent();
				intent.setAction(AppConstants.ACTION_AVATAR_CHANGED);
				sendBroadcast(intent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void settingPhoto(View view) {
		Intent intent = new Intent(this, SettingUserPhotoMoocActivity.class);
		startActivityForResult(intent, 0);
	}
	/**
	 * Opens the file, decodes it with BitmapFactory, and closes the stream in finally; a missing
	 * file is logged and yields null.
	 */
	public static Bitmap loadBitmap(String path){
		Bitmap bitmap = null;
		FileInputStream in = null;
	    try {
	        in = new FileInputStream(path);
	        bitmap = BitmapFactory.decodeStream(in);
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } finally {
	        if (in != null) {
	            try {
	                in.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return bitmap;
	}
}
