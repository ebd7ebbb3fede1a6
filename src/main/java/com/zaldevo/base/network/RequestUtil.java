/*
 * Wraps NetworkUtils.getAsync: builds a RequestInfo from the url and params, then turns the raw
 * Response into an ApiResult2 plus the parsed JSON root for a LoadCallback.
 */
package com.zaldevo.base.network;

import android.content.Context;

import com.zaldevo.base.model.Response;
import com.zaldevo.base.model.Response.ResultCode;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.service.LoadCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 异步 GET 请求，回调拿到解析后的结果和整个 JSON 根对象
 */
public class RequestUtil {

	/**
	 * 成功时回调 (ApiResult2.parse(body), new JSONObject(body))；失败时根对象为 null
	 */
	public static void request(String url, HashMap<String, String> params, final LoadCallback callback,
			Context context) {
		RequestInfo info = new RequestInfo();
		info.url = url;
		// Null params keep the default empty map, so the request goes out with no parameters.
		if (params != null) {
			info.params = params;
		}
		info.callback = new ResultCallback() {
			@Override
			public void onResult(Response response, String data) {
				// With a null callback the request is still sent, and its result is dropped.
				if (callback == null) {
					return;
				}
				if (response.getResultCode() != ResultCode.MC_RESULT_CODE_SUCCESS) {
					callback.onResult(ApiResult2.of(response.getResultCode(), response.getDescription()), null);
					return;
				}
				JSONObject root;
				try {
					root = new JSONObject(data);
				} catch (JSONException e) {
					// A success body that is not valid JSON is reported as a failure carrying the
					// parser message.
					callback.onResult(ApiResult2.of(ResultCode.MC_RESULT_CODE_FAILURE, e.getMessage()), null);
					return;
				}
				// Both values come from the same body: ApiResult2.parse reads it, and root is the
				// JSONObject built above.
				callback.onResult(ApiResult2.parse(data), root);
			}
		};
		NetworkUtils.getAsync(info, context);
	}
}
