/*
 * Declares session setup, token request and clearing, URL building and parameter application for
 * signed requests. Asynchronous outcomes go to a ResultCallback; the two URL builders also return
 * a String.
 */
package com.jalnorio.imooc.service;

import android.content.Context;

import com.zaldevo.imooc.logic.service.ResultCallback;

import java.util.Map;

public interface RequestSigner {
    void initSession(ResultCallback listener, Context context);

    void requestToken(String key, ResultCallback listener, Context context);

    void clearToken(String key, ResultCallback listener, Context context);

    String buildSignedUrl(String url, int type, Map<String, Object> params, long time, ResultCallback callback, Context context);

    String buildRequestUrl(String url, int type, Map<String, Object> params, long time, ResultCallback callback, Context context);

    void applyParams(Map<String, Object> params, Context context);
}
