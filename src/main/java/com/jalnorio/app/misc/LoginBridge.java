/*
 * Lets a WebView page trigger native login: a script call of handle with "login" starts
 * MCNewLoginActivity and finishes the hosting Activity, and any other event string does nothing.
 */
package com.jalnorio.app.misc;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.jalnorio.imooc.ui.login.MCNewLoginActivity;

public class LoginBridge {

	private Activity context;

	/**
	 * Leaves context null, so a later "login" event fails; use the Activity constructor.
	 */
	public LoginBridge() {

	}

	public LoginBridge(Activity context) {
		this.context = context;
	}

	@JavascriptInterface
	public void handle(String event) {
		if ("login".equals(event)) {
			Intent intent = new Intent();
			intent.setClass(context, MCNewLoginActivity.class);
			context.startActivity(intent);
			context.finish();
		}
	}

}
