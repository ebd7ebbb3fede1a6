/*
 * Turns the login response's data object into a new LoginResult, filling the user fields and a
 * list of sites, each packed into a TextInfo as id, name, url and code. The receiver only acts as
 * the parser, and callers read the returned object through its getters.
 */
package com.jalnorio.imooc.logic.model;

import com.zaldevo.imooc.logic.model.TextInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录接口返回的 data：用户信息，或用户名有多个站点时的站点列表
 */
public class LoginResult extends UserInfo {

	private String userId;
	private String nickName;
	private String userType;
	private String siteCode;
	private String message;
	private List<TextInfo> sites = new ArrayList<TextInfo>();

	@Override
	public LoginResult parse(Object json) {
		try {
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			// A fresh object is filled, so the receiver's own fields stay untouched.
			LoginResult result = new LoginResult();
			result.userId = jo.optString("userId");
			// Prefers "username". When it is absent the "userName" value is used, and an empty
			// string when both are missing.
			result.userName = jo.optString("username", jo.optString("userName"));
			result.nickName = jo.optString("nickName");
			result.userType = jo.optString("userType");
			result.token = jo.optString("token");
			result.loginType = jo.optString("loginType");
			result.siteCode = jo.optString("siteCode");
			result.message = jo.optString("info");
			JSONArray array = jo.optJSONArray("sites");
			// A missing or non-array "sites" skips the loop, so sites ends up empty, not null.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject site = array.getJSONObject(i);
				TextInfo info = new TextInfo();
				info.setFirst(site.optString("siteId"));
				info.setSecond(site.optString("siteName"));
				info.setThird(site.optString("siteUrl"));
				info.setFourth(site.optString("siteCode"));
				result.sites.add(info);
			}
			return result;
		} catch (Exception e) {
			// Any failure yields null instead of a partial result, including a null argument or a
			// site entry that is not an object.
			return null;
		}
	}

	@Override
	public String getLabel() {
		return userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getUserType() {
		return userType;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public String getMessage() {
		return message;
	}

	public List<TextInfo> getSites() {
		return sites;
	}
}
