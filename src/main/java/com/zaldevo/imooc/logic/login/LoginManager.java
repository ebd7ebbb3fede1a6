package com.zaldevo.imooc.logic.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zaldevo.base.model.Response;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.navigation.NavigationManager;
import com.zaldevo.imooc.logic.service.ResultCallback;

import java.util.ArrayList;

/**
 * Asks the user to sign in: opens the login screen (through NavigationManager) and reports to
 * the caller once the login screen broadcasts AppConstants.ACTION_LOGIN. Only the latest caller
 * waits; an earlier one is dropped.
 */
public class LoginManager {

	/** Context.RECEIVER_NOT_EXPORTED (API 33). */
	private static final int RECEIVER_NOT_EXPORTED = 0x4;

	private static LoginManager instance;

	private ResultCallback pending;
	private Context receiverContext;

	private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ResultCallback callback = pending;
			finish();
			if (callback != null) {
				ApiResult2 result = ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_SUCCESS, "登录成功");
				result.setCode(1);
				callback.onResult(result, new ArrayList<Object>());
			}
		}
	};

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/**
	 * Opens the login screen; callback hears SUCCESS after a login, or FAILURE at once when the
	 * login screen cannot be opened.
	 */
	public void login(Context context, ResultCallback callback) {
		finish();
		pending = callback;
		receiverContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		IntentFilter filter = new IntentFilter(AppConstants.ACTION_LOGIN);
		if (Build.VERSION.SDK_INT >= 33) {
			// The app's own broadcast: not exported (Context.RECEIVER_NOT_EXPORTED).
			receiverContext.registerReceiver(loginReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			receiverContext.registerReceiver(loginReceiver, filter);
		}
		if (!NavigationManager.getInstance().toLogin(context)) {
			finish();
			if (callback != null) {
				ApiResult2 result = ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_FAILURE, "无法打开登录页面");
				callback.onResult(result, new ArrayList<Object>());
			}
		}
	}

	/** Same as login, as screens that need a signed-in user call it. */
	public void requestLogin(Activity activity, ResultCallback callback) {
		login(activity, callback);
	}

	private void finish() {
		pending = null;
		if (receiverContext != null) {
			try {
				receiverContext.unregisterReceiver(loginReceiver);
			} catch (IllegalArgumentException e) {
				// not registered
			}
			receiverContext = null;
		}
	}
}
