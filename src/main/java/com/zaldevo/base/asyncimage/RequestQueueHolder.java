/*
 * Holds one process-wide Volley RequestQueue. init builds it from a disk cache under the app's
 * cache directory and an HTTP stack that can add a User-Agent header, then starts it.
 * getRequestQueue returns whatever init last installed, or null before the first init.
 */
package com.zaldevo.base.asyncimage;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 全局共用的 Volley 请求队列
 */
public class RequestQueueHolder {

	private static final String DEFAULT_CACHE_DIR = "volley";

	private static RequestQueue requestQueue;

	/**
	 * 创建并启动请求队列
	 *
	 * @param cacheDirName 响应缓存目录名（在应用缓存目录下），空则用 "volley"
	 * @param userAgent    请求头 User-Agent，空则不设置
	 */
	public static void init(Context context, String cacheDirName, final String userAgent) {
		File cacheDir = new File(context.getCacheDir(),
				TextUtils.isEmpty(cacheDirName) ? DEFAULT_CACHE_DIR : cacheDirName);
		// Overriding connection creation puts the header on every connection the stack opens,
		// before Volley sends the request.
		HurlStack stack = new HurlStack() {
			@Override
			protected HttpURLConnection createConnection(URL url) throws IOException {
				HttpURLConnection connection = super.createConnection(url);
				if (!TextUtils.isEmpty(userAgent)) {
					connection.setRequestProperty("User-Agent", userAgent);
				}
				return connection;
			}
		};
		RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(stack));
		queue.start();
		// The new queue is started before the old one is stopped, so a repeated init swaps queues;
		// requests already added to the old queue stay with it.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		requestQueue = queue;
	}

	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}
}
