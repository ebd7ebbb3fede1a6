package com.zaldevo.imooc.logic.service;

import android.content.Context;

/**
 * Profile requests. Results arrive only through the ResultCallback.
 */
public interface PersonApi {

    /**
     * 加载地址信息列表
     *
     * @param callback 回调接口
     * @param context  上下文信息
     */
    public void getPersonAddress(String siteCode, int provId, int cityId, int areaId, ResultCallback callback, Context context);
    /**
     * 上传图片
     * @param path
     * @param context
     * @param callback
     */
    public  void uploadFile(String path, Context context, ResultCallback callback);
}
