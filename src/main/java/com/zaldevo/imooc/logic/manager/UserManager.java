package com.zaldevo.imooc.logic.manager;

import android.content.Context;

import com.zaldevo.imooc.logic.login.LoginManager;
import com.zaldevo.imooc.logic.service.ResultCallback;

/**
 * Account actions of the profile view.
 */
public class UserManager {

	private static UserManager instance;

	public static synchronized UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	/**
	 * Changing the avatar needs an account: the profile view calls this for a visitor, so it asks
	 * for a login (LoginManager) and reports SUCCESS once the user has signed in; the view then
	 * re-reads the user id.
	 */
	public void changeAvatar(Context context, ResultCallback callback) {
		LoginManager.getInstance().login(context, callback);
	}
}
