package com.zaldevo.imooc.logic.service;

import android.content.Context;

/**
 * Saves the user's avatar. The result arrives through the callback on the main thread.
 */
public interface AvatarService {

	/** Makes an uploaded file (its name on the server) the user's avatar. */
	void updateAvatar(String resId, ResultCallback callback, Context context);
}
