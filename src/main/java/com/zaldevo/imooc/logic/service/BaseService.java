package com.zaldevo.imooc.logic.service;

import android.content.Context;
import android.text.TextUtils;

import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.Filter;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.base.network.RequestInfo;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.utils.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common request plumbing: the shared parameters, parsing of the server envelope and its data
 * into model objects, and a generic POST.
 */
public class BaseService {

	private static final String TAG = "MCBaseService";

	/**
	 * Returns a copy of params with the common fields added when the caller has not set them:
	 * loginType, token, params.siteCode (AppConfig.deviceId) and user.
	 */
	public Map<String, String> buildParams(Map<String, String> params, Context context) {
		Map<String, String> result = new HashMap<String, String>();
		if (params != null) {
			result.putAll(params);
		}
		addIfAbsent(result, "loginType", ConfigStore.get("learloginType", context).toString());
		addIfAbsent(result, "token", ConfigStore.get(AppConstants.USER_TOKEN_KEY, context).toString());
		addIfAbsent(result, "params.siteCode", AppConfig.deviceId);
		addIfAbsent(result, "user", ConfigStore.get(AppConstants.USER_NAME_KEY, context).toString());
		return result;
	}

	private static void addIfAbsent(Map<String, String> map, String key, String value) {
		if (!map.containsKey(key) && !TextUtils.isEmpty(value)) {
			map.put(key, value);
		}
	}

	/**
	 * Parses the reply envelope and its "data" (an object or an array, or a string holding
	 * either) into instances of cls, then calls cb. A transport failure is passed on with its code
	 * and message and an empty list. cls may be null when only the outcome matters.
	 */
	public void handleResponse(Response response, String body, Class<? extends Filter> cls, ResultCallback cb) {
		processResponse(response, body, cls, cb);
	}

	/**
	 * The parsing behind handleResponse, under the name CourseService calls. ServiceBase empties
	 * handleResponse, not this.
	 */
	public void processResponse(Response response, String body, Class<? extends Filter> cls, ResultCallback cb) {
		ApiResult2 result = toResult(response, body);
		List<Object> list = new ArrayList<Object>();
		if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS && cls != null) {
			try {
				Object data = new JSONObject(body).opt("data");
				if (data instanceof String && ((String) data).trim().length() > 0) {
					data = new JSONTokener((String) data).nextValue();
				}
				if (data instanceof JSONArray) {
					JSONArray array = (JSONArray) data;
					for (int i = 0; i < array.length(); i++) {
						addParsed(list, cls, array.get(i));
					}
				} else if (data instanceof JSONObject) {
					addParsed(list, cls, data);
				}
			} catch (Exception e) {
				Logger.error(TAG, "data parse failed: " + e);
			}
		}
		if (cb != null) {
			cb.onResult(result, list);
		}
	}

	/**
	 * Like handleResponse, for replies whose payload is the whole reply object: cls parses the
	 * root object itself.
	 */
	public void handleResponseResult(Response response, String body, Class<? extends Filter> cls, ResultCallback cb) {
		ApiResult2 result = toResult(response, body);
		List<Object> list = new ArrayList<Object>();
		if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS && cls != null) {
			try {
				addParsed(list, cls, new JSONObject(body));
			} catch (Exception e) {
				Logger.error(TAG, "result parse failed: " + e);
			}
		}
		if (cb != null) {
			cb.onResult(result, list);
		}
	}

	/**
	 * POSTs params (plus the common ones) to url. The result carries requestName and the raw
	 * reply (getContent/getResponse); list[0] is the RequestInfo that was sent (kept by callers for
	 * a later retry) and list[1] the caller's extra map, handed back as it was.
	 */
	public void sendRequest(String url, final String requestName, Map<String, String> params, final Map extra,
			final ResultCallback cb, Context appContext) {
		Context ctx = appContext;
		final RequestInfo request = new RequestInfo();
		request.url = url;
		request.params = buildParams(params, ctx);
		request.callback = new com.zaldevo.base.network.ResultCallback() {
			@Override
			public void onResult(Response response, String body) {
				ApiResult2 result = toResult(response, body);
				result.setRequestName(requestName);
				List<Object> list = new ArrayList<Object>();
				list.add(request);
				list.add(extra);
				if (cb != null) {
					cb.onResult(result, list);
				}
			}
		};
		NetworkUtils.postAsync(request, ctx);
	}

	/** GETs url with the common params; the reply's data becomes cls items (handleResponse). */
	protected void get(String url, Map<String, String> params, Class<? extends Filter> cls, ResultCallback cb,
			Context context) {
		send(false, url, params, cls, cb, context);
	}

	/** POSTs url with the common params; the reply's data becomes cls items (handleResponse). */
	protected void post(String url, Map<String, String> params, Class<? extends Filter> cls, ResultCallback cb,
			Context context) {
		send(true, url, params, cls, cb, context);
	}

	protected void send(boolean post, String url, Map<String, String> params, final Class<? extends Filter> cls,
			final ResultCallback cb, Context context) {
		RequestInfo request = new RequestInfo();
		request.url = url;
		request.params = buildParams(params, context);
		request.callback = new com.zaldevo.base.network.ResultCallback() {
			@Override
			public void onResult(Response response, String data) {
				handleResponse(response, data, cls, cb);
			}
		};
		if (post) {
			NetworkUtils.postAsync(request, context);
		} else {
			NetworkUtils.getAsync(request, context);
		}
	}

	/** Envelope of a reply; a failed transport keeps its own code and message. */
	protected static ApiResult2 toResult(Response response, String body) {
		ApiResult2 result;
		if (response == null || response.getResultCode() != Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
			result = ApiResult2.of(response == null ? Response.ResultCode.MC_RESULT_CODE_FAILURE : response.getResultCode(),
					response == null ? null : response.getDescription());
		} else {
			result = ApiResult2.parse(body);
		}
		result.setResponse(body);
		return result;
	}

	private static void addParsed(List<Object> list, Class<? extends Filter> cls, Object json) throws Exception {
		Filter item = cls.newInstance().parse(json);
		if (item != null) {
			list.add(item);
		}
	}
}
