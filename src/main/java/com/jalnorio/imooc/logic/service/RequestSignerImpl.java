package com.jalnorio.imooc.logic.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jalnorio.imooc.model.OperationResult;
import com.jalnorio.imooc.model.UploadResult;
import com.jalnorio.imooc.model.UserProfile;
import com.jalnorio.imooc.service.RequestSigner;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.base.network.RequestInfo;
import com.zaldevo.imooc.logic.service.BaseService;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.utils.AppConfig2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RequestSigner as the profile settings use it; the names do not match the use:
 * buildRequestUrl(url|null, type, {"gender"|"sign"...}, time, cb, ctx) saves profile fields
 * (POST, updateUserInfoUrl when url is null; items are OperationResult);
 * applyParams({"url", "bitmap"}, ctx) uploads a bitmap as the avatar (no callback);
 * clearToken(path, cb, ctx) uploads an avatar file (avatarUploadUrl; item [UploadResult]);
 * initSession(cb, ctx) loads the signed-in user's profile ([UserProfile]);
 * requestToken(token, cb, ctx) checks a session token by loading the profile with it;
 * buildSignedUrl builds the GET address with the common parameters and requests it like
 * buildRequestUrl.
 */
public class RequestSignerImpl extends BaseService implements RequestSigner {

	private static final String TAG = "RequestSignerImpl";

	@Override
	public void initSession(ResultCallback listener, Context context) {
		send(false, AppConfig2.getInstance().userInfoUrl, new HashMap<String, String>(), UserProfile.class, listener,
				context);
	}

	@Override
	public void requestToken(String key, ResultCallback listener, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginType", key);
		send(false, AppConfig2.getInstance().userInfoUrl, params, UserProfile.class, listener, context);
	}

	@Override
	public void clearToken(String key, final ResultCallback listener, Context context) {
		upload(AppConfig2.getInstance().avatarUploadUrl, key, listener, context);
	}

	@Override
	public String buildSignedUrl(String url, int type, Map<String, Object> params, long time, ResultCallback callback,
			Context context) {
		String target = TextUtils.isEmpty(url) ? AppConfig2.getInstance().updateUserInfoUrl : url;
		Map<String, String> signed = buildParams(toStrings(params), context);
		StringBuilder sb = new StringBuilder(target);
		String sep = target.contains("?") ? "&" : "?";
		try {
			for (Map.Entry<String, String> e : signed.entrySet()) {
				sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				sep = "&";
			}
		} catch (Exception e) {
			Logger.error(TAG, "url encoding failed: " + e);
		}
		send(false, target, toStrings(params), OperationResult.class, callback, context);
		return sb.toString();
	}

	@Override
	public String buildRequestUrl(String url, int type, Map<String, Object> params, long time, ResultCallback callback,
			Context context) {
		String target = TextUtils.isEmpty(url) ? AppConfig2.getInstance().updateUserInfoUrl : url;
		send(true, target, toStrings(params), OperationResult.class, callback, context);
		return target;
	}

	/**
	 * Writes params["bitmap"] as a JPEG into the cache folder and uploads it to params["url"]
	 * (avatarUploadUrl when absent); the outcome is only logged.
	 */
	@Override
	public void applyParams(Map<String, Object> params, Context context) {
		Object bitmap = params == null ? null : params.get("bitmap");
		if (!(bitmap instanceof Bitmap)) {
			return;
		}
		Object url = params.get("url");
		String target = url == null || TextUtils.isEmpty(url.toString()) ? AppConfig2.getInstance().avatarUploadUrl
				: url.toString();
		File file = new File(context.getCacheDir(), "avatar_upload.jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			((Bitmap) bitmap).compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			Logger.error(TAG, "avatar not written: " + e);
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// ignored
				}
			}
		}
		upload(target, file.getAbsolutePath(), new ResultCallback() {
			@Override
			public void onResult(com.zaldevo.imooc.logic.model.ApiResult2 result, List list) {
				Logger.debug(TAG, "avatar upload: " + result.getResultCode() + " " + result.getMessage());
			}
		}, context);
	}

	private void upload(String url, String path, final ResultCallback listener, Context context) {
		RequestInfo request = new RequestInfo();
		request.url = url;
		List<NameValuePair> files = new ArrayList<NameValuePair>();
		files.add(new BasicNameValuePair("file", path));
		request.pairs = files;
		request.params = buildParams(new HashMap<String, String>(), context);
		request.callback = new com.zaldevo.base.network.ResultCallback() {
			@Override
			public void onResult(Response response, String data) {
				handleResponseResult(response, data, UploadResult.class, listener);
			}
		};
		NetworkUtils.uploadAsync(request, context);
	}

	private static Map<String, String> toStrings(Map<String, Object> params) {
		Map<String, String> result = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (e.getValue() != null && !(e.getValue() instanceof Bitmap)) {
					result.put(e.getKey(), e.getValue().toString());
				}
			}
		}
		return result;
	}
}
