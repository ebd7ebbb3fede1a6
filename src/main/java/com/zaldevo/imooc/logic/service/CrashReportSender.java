package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.imooc.logic.model.CourseItem;
import com.zaldevo.imooc.logic.model.UpgradeInfo;
import com.zaldevo.imooc.logic.utils.AppConfig2;

import java.util.HashMap;
import java.util.Map;

/**
 * CourseApi as the app uses it: submitItem (also reachable as send) uploads a crash report,
 * getPersonAddress checks for an update (reply parsed as UpgradeInfo), and queryItemRecord sends
 * the user's feedback. All three POST and report through the callback.
 */
public class CrashReportSender extends BaseService implements CourseApi {

	@Override
	public void submitItem(CourseItem item, ResultCallback callback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("device", String.valueOf(item.getDevice()));
		params.put("deviceInfo", String.valueOf(item.getDeviceInfo()));
		params.put("errorMessage", String.valueOf(item.getErrorMessage()));
		params.put("packageName", String.valueOf(item.getPackageName()));
		params.put("stackTrace", String.valueOf(item.getStackTrace()));
		params.put("versionName", String.valueOf(item.getVersionName()));
		post(AppConfig2.getInstance().crashReportUrl, params, null, callback, context);
	}

	/** Crash upload, as CrashHandler calls it. */
	public void send(CourseItem item, ResultCallback callback, Context context) {
		submitItem(item, callback, context);
	}

	/**
	 * Update check: versionName and versionCode of the installed app, platform (1 = Android) and
	 * app type. The reply's data is an UpgradeInfo.
	 */
	@Override
	public void getPersonAddress(String versionName, int versionCode, int platform, int appType,
			ResultCallback callback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("versionName", String.valueOf(versionName));
		params.put("versionCode", String.valueOf(versionCode));
		params.put("platform", String.valueOf(platform));
		params.put("appType", String.valueOf(appType));
		post(AppConfig2.getInstance().updateCheckUrl, params, UpgradeInfo.class, callback, context);
	}

	/** Feedback: the text and the user's contact (phone, mail or QQ). */
	@Override
	public void queryItemRecord(String content, String contact, ResultCallback callback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", String.valueOf(content));
		params.put("contact", String.valueOf(contact));
		post(AppConfig2.getInstance().feedbackUrl, params, null, callback, context);
	}
}
