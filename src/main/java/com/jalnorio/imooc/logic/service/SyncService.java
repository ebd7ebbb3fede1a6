/*
 * Supplies the network layer's request settings, reading login type and token from ConfigStore on
 * each call, so values saved after login reach later requests.
 */
package com.jalnorio.imooc.logic.service;

import android.content.Context;

import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.base.network.RequestConfig;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;

/**
 * 网络请求配置：登录类型与令牌取自已保存的登录信息。创建即安装到 NetworkUtils。
 */
public class SyncService implements RequestConfig {

	/** 0 表示使用 HttpRequests 的默认超时 */
	private static final int TIMEOUT = 0;

	/**
	 * Constructing an instance installs it into NetworkUtils as a side effect.
	 */
	public SyncService() {
		NetworkUtils.setConfig(this);
	}

	@Override
	public String getChannel() {
		return "android";
	}

	@Override
	public String getLoginType(Context context) {
		return ConfigStore.get("learloginType", context).toString();
	}

	@Override
	public String getToken(Context context, String url) {
		return ConfigStore.get(AppConstants.USER_TOKEN_KEY, context).toString();
	}

	@Override
	public int getTimeout() {
		return TIMEOUT;
	}
}
