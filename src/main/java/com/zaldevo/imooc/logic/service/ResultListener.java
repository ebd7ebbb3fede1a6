package com.zaldevo.imooc.logic.service;

import com.zaldevo.imooc.logic.model.ApiResult2;

import java.util.Map;

/**
 * Result of a keyed request: the outcome and the reply's lists by key (e.g. "categories").
 */
public interface ResultListener {
	void onResult(ApiResult2 result, Map map);
}
