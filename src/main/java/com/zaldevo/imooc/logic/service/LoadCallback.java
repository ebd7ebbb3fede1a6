package com.zaldevo.imooc.logic.service;

import com.zaldevo.imooc.logic.model.ApiResult2;

import org.json.JSONObject;

/**
 * Result of a raw request: the parsed envelope and the whole reply object (null when the reply
 * is not JSON).
 */
public interface LoadCallback {
	void onResult(ApiResult2 result, JSONObject root);
}
