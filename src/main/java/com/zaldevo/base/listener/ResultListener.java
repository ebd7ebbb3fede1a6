/*
 * Callback that receives a Response, whose result code tells success or failure.
 */
package com.zaldevo.base.listener;

import com.zaldevo.base.model.Response;

/**
 * 只关心结果码的回调
 */
public interface ResultListener {
	void onResult(Response response);
}
