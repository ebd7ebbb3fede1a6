package com.zaldevo.imooc.logic.service;

import com.zaldevo.imooc.logic.model.ApiResult2;

import java.util.List;

/**
 * Result of a service or local query: the outcome and the parsed items (may be null or empty).
 */
public interface ResultCallback {
	void onResult(ApiResult2 result, List list);
}
