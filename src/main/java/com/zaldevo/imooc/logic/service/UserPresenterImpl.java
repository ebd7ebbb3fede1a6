/*
 * Fetches a user's public profile: the id goes into a parameter map, the map goes through
 * BaseService's buildParams, and the request is sent asynchronously to AppConfig2's userInfoUrl.
 * The reply is given to handleResponse to be read as UserProfile and handed to the caller's
 * callback.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;
import android.text.TextUtils;

import com.zaldevo.base.model.Response;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.base.network.RequestInfo;
import com.zaldevo.imooc.logic.model.UserProfile;
import com.zaldevo.imooc.logic.utils.AppConfig2;

import java.util.HashMap;
import java.util.Map;

/**
 * UserPresenter over userInfoUrl (with the user's id).
 */
public class UserPresenterImpl extends BaseService implements UserPresenter {

	@Override
	public void loadUser(String userId, final ResultCallback callback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		// A null or empty id leaves userId out of the request instead of sending it empty.
		if (!TextUtils.isEmpty(userId)) {
			params.put("userId", userId);
		}
		RequestInfo request = new RequestInfo();
		request.url = AppConfig2.getInstance().userInfoUrl;
		request.params = buildParams(params, context);
		request.callback = new com.zaldevo.base.network.ResultCallback() {
			@Override
			public void onResult(Response response, String data) {
				handleResponse(response, data, UserProfile.class, callback);
			}
		};
		NetworkUtils.getAsync(request, context);
	}
}
