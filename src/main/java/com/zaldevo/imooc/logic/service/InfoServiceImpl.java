/*
 * Sends the signed-in user's info requests through NetworkUtils: a GET for the profile and POSTs
 * for the profile update and the avatar. Each request gets its params from buildParams, and
 * BaseService.handleResponse turns the reply into the ApiResult2 that the caller's callback
 * receives. updateUserInfo wraps the caller's callback in its own so it can read the saved user
 * out of the raw reply.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;
import android.text.TextUtils;

import com.zaldevo.base.model.Filter;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.base.network.RequestInfo;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.UserInfo;
import com.zaldevo.imooc.logic.utils.AppConfig2;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * InfoService over userInfoUrl, updateUserInfoUrl and avatarSaveUrl.
 */
public class InfoServiceImpl extends BaseService implements InfoService {

	@Override
	public void getUserInfo(final ResultCallback callback, Context context) {
		RequestInfo request = new RequestInfo();
		request.url = AppConfig2.getInstance().userInfoUrl;
		// An empty map, so buildParams supplies every parameter sent.
		request.params = buildParams(new HashMap<String, String>(), context);
		request.callback = new com.zaldevo.base.network.ResultCallback() {
			@Override
			public void onResult(Response response, String data) {
				handleResponse(response, data, UserInfo.class, callback);
			}
		};
		NetworkUtils.getAsync(request, context);
	}

	/**
	 * Sends nickName and gender ("男"/"女"). On success the list holds the user as the server now
	 * has it (data.user) and the server's message; otherwise it is empty.
	 */
	@Override
	public void updateUserInfo(UserInfo user, final ResultCallback callback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		// A null user sends only the common parameters; a nickname is sent whenever non-null, even
		// when empty, while an empty gender is left out.
		if (user != null) {
			if (user.getNickname() != null) {
				params.put("nickName", user.getNickname());
			}
			if (!TextUtils.isEmpty(user.getSex())) {
				params.put("gender", user.getSex());
			}
		}
		RequestInfo request = new RequestInfo();
		request.url = AppConfig2.getInstance().updateUserInfoUrl;
		request.params = buildParams(params, context);
		request.callback = new com.zaldevo.base.network.ResultCallback() {
			@Override
			public void onResult(Response response, String body) {
				handleResponse(response, body, null, new ResultCallback() {
					@Override
					public void onResult(ApiResult2 result, List list) {
						List<Object> items = new ArrayList<Object>();
						if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
							try {
								// The saved user is read from the raw body kept on the result, at
								// data.user; a missing data or user object leaves the list empty.
								JSONObject data = new JSONObject(result.getResponse()).optJSONObject("data");
								JSONObject saved = data == null ? null : data.optJSONObject("user");
								Filter updated = saved == null ? null : new UserInfo().parse(saved);
								if (updated != null) {
									items.add(updated);
									// The message is data.info, falling back to the result's own
									// message when info is absent.
									items.add(data.optString("info", result.getMessage()));
								}
							} catch (Exception e) {
								// A body that is not JSON is only printed; the callback still gets
								// the result, with whatever items were added before the error.
								e.printStackTrace();
							}
						}
						if (callback != null) {
							callback.onResult(result, items);
						}
					}
				});
			}
		};
		NetworkUtils.postAsync(request, context);
	}

	@Override
	public void updateHeadImage(String path, final ResultCallback callback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		// The avatar's file name on the server is sent as the photo parameter.
		params.put("photo", path);
		RequestInfo request = new RequestInfo();
		request.url = AppConfig2.getInstance().avatarSaveUrl;
		request.params = buildParams(params, context);
		request.callback = new com.zaldevo.base.network.ResultCallback() {
			@Override
			public void onResult(Response response, String data) {
				handleResponse(response, data, null, callback);
			}
		};
		NetworkUtils.postAsync(request, context);
	}
}
