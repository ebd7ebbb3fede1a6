/*
 * Holds the user name, token and login type shared by login results; subclasses fill these
 * protected fields, and only getters read them.
 */
package com.jalnorio.imooc.logic.model;

import com.zaldevo.imooc.logic.model.DataModel;

/**
 * 登录用户：用户名、令牌（学习空间地址）与登录类型，由 ConfigStore.saveUserInfo 保存
 */
public abstract class UserInfo extends DataModel {

	protected String userName;
	protected String token;
	protected String loginType;

	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}

	public String getLoginType() {
		return loginType;
	}

}
