/*
 * A bridge that page JavaScript can call through @JavascriptInterface. openWebView opens a URL
 * ending in one of WebViewUtils' document extensions through an external ACTION_VIEW intent, and
 * opens any other URL in OpenOtherUrlActivity inside the app. Both paths need the Activity
 * constructor.
 */
package com.zaldevo.imooc.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity;
import com.zaldevo.imooc.logic.utils.WebViewUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlOpener {

	private Activity activity;

	public UrlOpener() {

	}

	public UrlOpener(Activity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void openWebView(String url) {
		// Null or empty URLs are ignored.
		if (!TextUtils.isEmpty(url)) {
			if (matchesFileExtension(url)) {
				openExternal(url);
			} else {
				openInAppActivity(url);
			}
		}
	}

	private void openInAppActivity(String url) {
		Intent intent = new Intent(activity, OpenOtherUrlActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}

	public void openExternal(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

	// 判断链接是否以指定的文件扩展名结尾
	public static boolean matchesFileExtension(String url) {
		// docExtensions is a |-separated list turned into anchored alternatives, e.g. "pdf|doc"
		// becomes \.((pdf)|(doc))$, so "a/report.pdf" matches but "report.pdf?x=1" and
		// "REPORT.PDF" do not.
		Pattern pattern = Pattern.compile("\\.((" + WebViewUtils.docExtensions.replace("|", ")|(") + "))$");
		Matcher matcher = pattern.matcher(url);
		return matcher.find();
	}
}
