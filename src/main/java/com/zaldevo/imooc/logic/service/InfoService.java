package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.imooc.logic.model.UserInfo;

/**
 * The signed-in user's own information. Results arrive through the callback on the main thread.
 */
public interface InfoService {

	/** [UserInfo] of the signed-in user. */
	void getUserInfo(ResultCallback callback, Context context);

	/** Saves the user's nickname and gender; on success the list is [UserInfo as saved, message]. */
	void updateUserInfo(UserInfo user, ResultCallback callback, Context context);

	/** Makes an uploaded file (its name on the server) the user's avatar. */
	void updateHeadImage(String path, ResultCallback callback, Context context);
}
