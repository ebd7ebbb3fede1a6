package com.zaldevo.base.network;

/**
 * 请求结果回调，即 ResultCallback（CourseService 用此名）
 */
public interface RequestCallback extends ResultCallback {
}
