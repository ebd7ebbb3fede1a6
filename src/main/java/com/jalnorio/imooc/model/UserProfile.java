/*
 * Builds a UserProfile from a JSON object of user fields (sign, trueName, nickName, male and
 * avatar), all kept as strings. parse returns null for empty input and otherwise a new profile;
 * getLabel gives no label.
 */
package com.jalnorio.imooc.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.zaldevo.base.model.Filter;

/**
 * 
 * 用户信息
 */
public class UserProfile extends Filter implements Serializable {

	private String sign;
	private String trueName;
	private String nickName;
	private String male;
	private String avatar;

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMale() {
		return male;
	}

	public void setMale(String male) {
		this.male = male;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	@Override
	public Filter parse(Object json) {
		// The caller must pass a non-null json, since toString is called before the emptiness
		// check.
		String data = json.toString();
		UserProfile profile = null;
		if(data==null || data.length()<=0){
			return profile;
		}
		
		profile = new UserProfile();
		try {
			JSONObject obj = new JSONObject(data);
			// Each key is copied only when present and not JSON null, so absent fields stay null;
			// keys are read in this order, and an exception stops reading at that key while
			// keeping those already set.
			if(!obj.isNull("sign")){
				profile.setSign(obj.getString("sign"));
			}
			if(!obj.isNull("trueName")){
				profile.setTrueName(obj.getString("trueName"));
			}
			if(!obj.isNull("nickName")){
				profile.setNickName(obj.getString("nickName"));
			}
			if(!obj.isNull("male")){
				profile.setMale(obj.getString("male"));
			}
			if(!obj.isNull("avatar")){
				profile.setAvatar(obj.getString("avatar"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return profile;
	}

	@Override
	public String getLabel() {
		return null;
	}

}
