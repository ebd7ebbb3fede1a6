/*
 * Implements AvatarService by passing each call unchanged to its own InfoServiceImpl, so the
 * request and the way the callback is reached come from InfoService.updateHeadImage.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;

/**
 * AvatarService over avatarSaveUrl; the same request as InfoService.updateHeadImage.
 */
public class AvatarServiceImpl implements AvatarService {

	private final InfoService infoService = new InfoServiceImpl();

	@Override
	public void updateAvatar(String resId, ResultCallback callback, Context context) {
		infoService.updateHeadImage(resId, callback, context);
	}
}
