package com.zaldevo.imooc.logic.service;

import android.content.Context;

/**
 * A user's public profile. The result arrives through the callback on the main thread.
 */
public interface UserPresenter {

	/** [UserProfile] of the user. */
	void loadUser(String userId, ResultCallback callback, Context context);
}
