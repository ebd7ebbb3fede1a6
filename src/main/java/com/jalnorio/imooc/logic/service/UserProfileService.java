/*
 * Requests the profile of the account saved as the login account, and hands the parsed UserProfile
 * to the caller's callback.
 */
package com.jalnorio.imooc.logic.service;

import android.content.Context;

import com.jalnorio.imooc.model.UserProfile;
import com.jalnorio.imooc.service.ServiceBase;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.base.network.RequestCallback;
import com.zaldevo.base.network.RequestInfo;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.utils.AppConfig2;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前登录用户的个人资料（签名、姓名、昵称、性别、头像）
 */
public class UserProfileService extends ServiceBase {

    /**
     * 获取当前用户的资料，回调的列表中是一个 UserProfile
     */
    public void loadUserProfile(final ResultCallback callback, Context context) {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = AppConfig2.getInstance().userInfoUrl;
        Map<String, String> params = new HashMap<>();
        // The account comes from KEY_LOGIN_ACCOUNT, which the login screen writes on success.
        params.put("username", ConfigStore.getValue(AppConstants.KEY_LOGIN_ACCOUNT, context).toString());
        // buildParams adds the common request parameters on top of the username.
        requestInfo.params = buildParams(params, context);
        requestInfo.callback = new RequestCallback() {
            @Override
            public void onResult(Response response, String data) {
                Logger.debug("MCBaseService", "userInfo responeData:" + data);
                // Runs once the asynchronous GET completes; processResponse turns the raw data
                // into items for the caller's callback.
                processResponse(response, data, UserProfile.class, callback);
            }
        };
        // Returns at once, and the result arrives only through the callback.
        NetworkUtils.getAsync(requestInfo, context);
    }
}
