/*
 * Sends HTTP GET, form POST and multipart upload requests through Apache HttpClient, each in a
 * blocking form and an asynchronous form that runs on a shared thread pool. GET and POST reuse one
 * lazily built client kept in a static field, so the timeout and user agent given on the first
 * call stay in force for every later call; upload builds its own client per call and shuts it down
 * when done. POST and upload add login fields from RequestConfig and ConfigStore ahead of the
 * caller's parameters. Each async form runs the blocking call on the worker, passes the body
 * through LogicUtils.processResult, then reports success for a non-empty result or failure with
 * the exception message to the request's callback.
 */
package com.zaldevo.base.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.net.ProxySelector;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.model.Response.ResultCode;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.service.AsyncJob;
import com.zaldevo.imooc.logic.service.CacheTaskCallback;
import com.zaldevo.imooc.logic.utils.LogicUtils;

public class HttpRequests {

	/**
	 * Fallback timeout in milliseconds, used when RequestConfig.getTimeout() returns 0; the static
	 * block below sets it to 30000.
	 */
	private static int defaultTimeout = 0;

	private static String TAG="MCHttpClient";

	/**
	 * Built once by createClient and then shared by every get and post call; creation is guarded
	 * by createClient's synchronized lock.
	 */
	private static HttpClient client;
	static{
		defaultTimeout = 30 * 1000;
	}


	/**
	 * Pool sizing works with the bounded queue: the first 20 concurrent jobs get core threads, the
	 * next 10 wait in the queue, and only then are extra threads started, up to 128 in total. For
	 * example, 25 simultaneous jobs give 20 running and 5 queued. Past 128 threads with a full
	 * queue, ThreadPoolExecutor's default policy rejects the job with RejectedExecutionException.
	 */
	private static final int CORE_POOL_SIZE = 20;
	private static final int MAX_POOL_SIZE = 128;
	/**
	 * Threads beyond the 20 core threads exit after 1 second idle.
	 */
	private static final int KEEP_ALIVE_SECONDS = 1;
	private static final BlockingQueue workQueue = new LinkedBlockingQueue(10);
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadNumber = new AtomicInteger();

		@Override
		public Thread newThread(Runnable runnable) {
			// Threads are numbered from 0 in creation order, giving names like "AsyncTask #0".
			return new Thread(runnable, "AsyncTask #" + threadNumber.getAndIncrement());
		}
	};

	/**
	 * Every async method in this class submits its job here.
	 */
	public static Executor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
			KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, workQueue, threadFactory);

    /**
     * Builds the client only when the static field is null; later calls return the existing
     * instance and ignore their config and userAgent arguments. Any Throwable during setup makes
     * it return null.
     */
    private static synchronized HttpClient createClient(Context context, RequestConfig config, String userAgent) {
        try {
            if (client == null) {
                BasicHttpParams params = new BasicHttpParams();
                // The same value, 30000 ms when the config gives 0, is used for waiting on a
                // pooled connection, for connecting and for socket reads.
                ConnManagerParams.setTimeout(params, config.getTimeout() == 0 ? defaultTimeout : config.getTimeout());
                HttpConnectionParams.setConnectionTimeout(params, config.getTimeout() == 0 ? defaultTimeout : config.getTimeout());
                HttpConnectionParams.setSoTimeout(params, config.getTimeout() == 0 ? defaultTimeout : config.getTimeout());

                // 设置是否使用Expect: HTTP/1.1 continue
                HttpProtocolParams.setUseExpectContinue(params, true);
                HttpConnectionParams.setStaleCheckingEnabled(params, false);
                HttpProtocolParams.setVersion(params,HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, "UTF-8");
                HttpProtocolParams.setUserAgent(params, userAgent);
                // Redirects are not followed automatically, so get receives a 302 itself and
                // decides whether to follow it.
                HttpClientParams.setRedirecting(params, false);
                //  设置是否禁用Nagle Algorithm算法
                HttpConnectionParams.setTcpNoDelay(params, true);
                // 设置Socket的缓存大小
                HttpConnectionParams.setSocketBufferSize(params, 8192);

                SchemeRegistry schreg = new SchemeRegistry();
                schreg.register(new Scheme("http", PlainSocketFactory
                        .getSocketFactory(), 80));

                schreg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),443));

                // The thread-safe connection manager lets pool threads execute requests on the
                // shared client at the same time.
                DefaultHttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params,schreg), params);
                // Like HttpURLConnection, go through the system's proxy setting when one is made.
                httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(schreg, ProxySelector.getDefault()));
                client = httpClient;

            }
            return client;
        } catch (Throwable e) {
        }
        return null;

    }

	private static String post(RequestInfo info, RequestConfig requestConfig, Context context) throws Exception {

    HttpClient client = createClient(context, requestConfig, getUserAgent(context));

    List<NameValuePair> pairs = new ArrayList<NameValuePair>();

	if (info.url != null && (info.url.startsWith("http://") || info.url.startsWith("https://"))) {
		HttpPost post = new HttpPost(info.url);
		//这里设置了连接超时时间和读取数据超时时间
		post.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 15000);
		post.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 15000);
        String loginType = requestConfig.getLoginType(context);
        pairs.add(new BasicNameValuePair("loginType", loginType));
        pairs.add(new BasicNameValuePair("params.loginType", loginType));
        String loginToken = ConfigStore.get("learloginType", context).toString();
        pairs.add(new BasicNameValuePair("unTyxlLoginToken", loginToken));

		for (String key : info.params.keySet()) {
			if (info.params.get(key) != null) {
				pairs.add(new BasicNameValuePair(key, info.params.get(key).toString()));
			}
		}
		List<NameValuePair> nvps = info.pairs;
		if (nvps != null && nvps.size() > 0) {
			for (NameValuePair np : nvps) {
				pairs.add(new BasicNameValuePair(np.getName(), np.getValue()));
			}
		}
        // processParams receives the URL and the complete list, login fields included, before the
        // list is encoded, so any change it makes reaches the request body.
        LogicUtils.processParams(info.url, pairs);
        post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

        HttpResponse response = client.execute(post);
		checkResponse(response);

		String result = "";
		if (response.getStatusLine().getStatusCode() == 200) {
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
		}

		// Ends the request after the body was read or, for a non-200 status, left unread, so its
		// connection is not kept busy.
		post.abort();
		return result;
	}
	return "";
    }

    public static String get(RequestInfo info, RequestConfig requestConfig, Context context) throws Exception {
        HttpClient client = createClient(context, requestConfig, getUserAgent(context));

        HttpGet get = new HttpGet(appendQuery(info.url, info.params));
        //这里设置了连接超时时间和读取数据超时时间
        get.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 3000);
        get.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 3000);
        HttpResponse response = client.execute(get);

        checkResponse(response);
        String result = "";

        int status = response.getStatusLine().getStatusCode();
        if (status == 200) {
            result = EntityUtils.toString(response.getEntity(), "UTF-8");

        } else if (status == HttpStatus.SC_MOVED_TEMPORARILY) {
            if (info.url.startsWith("http://stream.") && info.url.toLowerCase().contains(".json")) {
                get.abort();
                // The redirect target is requested as given in Location, without the original
                // parameters.
                String location = response.getLastHeader("Location").getValue();
                // 跳转地址自带查询串，不再追加参数
                RequestInfo redirect = new RequestInfo();
                redirect.url = location;
                return get(redirect, requestConfig, context);
            } else {
                System.out.println("请求返回状态不是200：" + status);
            }
        }
        get.abort();
        return result;
    }

    /**
     * GET 的参数拼到地址的查询串上（UTF-8 编码）
     */
    private static String appendQuery(String url, Map<String, String> params) throws Exception {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // Starts with '&' when the URL already has a query, so existing parameters are kept.
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            sep = '&';
        }
        return sb.toString();
    }

    /**
     * Produces a string like "courseclient/2.1 (Android 9; Brand Model Build/ID),Network WIFI".
     * Wi-Fi wins when both Wi-Fi and mobile are up; "Unkonw" is kept when neither is connected or
     * connecting.
     */
    private static String getUserAgent(Context context) {
    	
    	PackageManager pm = context.getPackageManager();
    	
    	PackageInfo pkgInfo = null;
		try {
			pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
		String wwanStr = "Unkonw";

		ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();

		boolean mobile = false;
		NetworkInfo info = mConnectivity
		        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info != null) {
			mobile = info.isConnectedOrConnecting();
		}
		NetworkTypes.NetworkStatus eState = NetworkTypes.NetworkStatus.MC_NETWORK_STATUS_NONE;
		if (wifi) {
		    eState = NetworkTypes.NetworkStatus.MC_NETWORK_STATUS_WIFI;
		} else if (mobile) {
		    eState = NetworkTypes.NetworkStatus.MC_NETWORK_STATUS_WWAN;
		}
		if (eState == NetworkTypes.NetworkStatus.MC_NETWORK_STATUS_WWAN) {
		    wwanStr = "2G/3G";
		} else if (eState == NetworkTypes.NetworkStatus.MC_NETWORK_STATUS_WIFI) {
		    wwanStr = "WIFI";
		}
		
    	return String.format("%s/%s (Android %s; %s Build/%s),Network %s",
    			"courseclient",
    			pkgInfo.versionName,
    			android.os.Build.VERSION.RELEASE,
    			android.os.Build.BRAND + " " + android.os.Build.MODEL,
    			android.os.Build.ID,
    			wwanStr);
    }

	private static void checkResponse(HttpResponse res) {
		int len = res.getAllHeaders().length;
	}

	/**
	 * Uses a fresh client with 8000 ms timeouts on every call. Each info.pairs entry is read as a
	 * part name and a file path and becomes a file part. Text parts are loginType,
	 * params.loginType, token set to the login type, unTyxlLoginToken, a second token from
	 * config.getToken, then non-null info.params values. A non-http(s) URL returns "" without a
	 * request; a non-200 status throws with the status code in the message.
	 */
	public static String upload(RequestInfo info, RequestConfig config, Context context) throws Exception {
    // 开始上传文件
    DefaultHttpClient httpclient = new DefaultHttpClient();
    // 这里设置了连接超时时间和读取数据超时时间
    httpclient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 8000);
    httpclient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 8000);
    MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    List<NameValuePair> nvps = info.pairs;
		if (nvps != null) {
			for (NameValuePair np : nvps) {
                String path = np.getValue();
                FileBody fileBody = new FileBody(new File(path));
                mpEntity.addPart(np.getName(), fileBody);
			}
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		String result = "";
		try {
		if (info.url.startsWith("http://") || info.url.startsWith("https://")) {
            String loginType = config.getLoginType(context);
            pairs.add(new BasicNameValuePair("loginType", loginType));
            pairs.add(new BasicNameValuePair("params.loginType", loginType));
            pairs.add(new BasicNameValuePair("token", loginType));
            String loginToken = ConfigStore.get("learloginType", context).toString();
            pairs.add(new BasicNameValuePair("unTyxlLoginToken", loginToken));
			HttpPost httpPost = new HttpPost(info.url);
            pairs.add(new BasicNameValuePair("token", config.getToken(context, info.url)));
			for (String key : info.params.keySet()) {
				if (info.params.get(key) != null) {
					pairs.add(new BasicNameValuePair(key, info.params.get(key).toString()));
				}
			}
            for (NameValuePair np : pairs) {
                StringBody sbd = new StringBody(np.getValue(), Charset.forName("UTF-8"));
                mpEntity.addPart(np.getName(), sbd);
            }
            httpPost.setEntity(mpEntity);
			HttpResponse response = httpclient.execute(httpPost);
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				throw new RuntimeException("服务器错误" + status);
			}
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
		}
		} finally {
			// Closes this call's connections whether the request succeeded, threw, or was never
			// sent.
			httpclient.getConnectionManager().shutdown();
		}
		return result;

	}

	/**
	 * Logs the URL and runs get on the shared executor. If the first attempt throws, it is
	 * repeated once; only the second failure's message is kept in errorMessage.
	 */
	public static void getAsync(final RequestInfo requestInfo, final RequestConfig config, final Context context) {
		Logger.debug(TAG, "请求地址： "+requestInfo.url);
		AsyncJob job = new AsyncJob(new CacheTaskCallback() {

			// Written on the worker in doInBackground and read in onPostExecute; it stays null
			// when no attempt threw, such as after a non-200 status returned "".
			public String errorMessage;

			@Override
			public String doInBackground(AsyncJob paramMCAsyncJob) {
				String result = null;
				try {
					result = HttpRequests.get(requestInfo, config, context);
				} catch (Exception e) {
					try {
						result = HttpRequests.get(requestInfo, config, context);
					} catch (Exception e1) {
						e1.printStackTrace();
						errorMessage = e1.getMessage();
					}
				}
				// When both attempts throw, null is what reaches processResult.
				return decodeResult(result);
			}

			@Override
			public void onProgressUpdate(Integer arg0) {
			}

			@Override
			public void onPostExecute(String result) {
				Logger.debug(TAG, "返回数据： "+result);
				if (requestInfo.callback != null) {
					// A null or empty processed result counts as failure, so the callback gets
					// FAILURE with errorMessage, which may be null.
					if (result != null && !result.isEmpty()) {
						requestInfo.callback.onResult(
								Response.create(ResultCode.MC_RESULT_CODE_SUCCESS, result),
								result);
					} else {
						requestInfo.callback.onResult(
								Response.create(ResultCode.MC_RESULT_CODE_FAILURE, errorMessage),
								errorMessage);
					}
				}
			}

		});
		job.executeOnExecutor(executor, new Integer[] { 0 });
	}

	/**
	 * Same flow as getAsync but sends the form POST, again retrying once after an exception.
	 */
	public static void postAsync(final RequestInfo requestInfo, final RequestConfig config, final Context context) {

		Logger.debug(TAG, "请求地址： "+requestInfo.url);
		AsyncJob job = new AsyncJob(new CacheTaskCallback() {

			public String errorMessage;

			@Override
			public String doInBackground(AsyncJob paramMCAsyncJob) {
				String result = null;
				try {
					result = HttpRequests.post(requestInfo, config, context);
				} catch (Exception e) {
					try {
						result = HttpRequests.post(requestInfo, config, context);
					} catch (Exception e1) {
						e1.printStackTrace();
						errorMessage = e1.getMessage();
					}
				}
				return decodeResult(result);
			}

			@Override
			public void onProgressUpdate(Integer arg0) {
			}

			@Override
			public void onPostExecute(String result) {
				Logger.debug(TAG, "返回数据： "+result);
				if (requestInfo.callback != null) {
					if (result != null && !result.isEmpty()) {
						requestInfo.callback.onResult(
								Response.create(ResultCode.MC_RESULT_CODE_SUCCESS, result),
								result);
					} else {
						requestInfo.callback.onResult(
								Response.create(ResultCode.MC_RESULT_CODE_FAILURE, errorMessage),
								errorMessage);
					}
				}
			}

		});

		job.executeOnExecutor(executor, new Integer[] { 0 });

        }


	/**
	 * Same flow as the other async methods, except that a failed upload is not retried and the
	 * first exception's message is reported.
	 */
	public static void uploadAsync(final RequestInfo requestInfo, final RequestConfig config, final Context context) {
		Logger.debug(TAG, "上传文件请求地址： "+requestInfo.url);
		AsyncJob job = new AsyncJob(new CacheTaskCallback() {

			public String errorMessage;

			@Override
			public String doInBackground(AsyncJob paramMCAsyncJob) {
				String result = null;
				try {
					result = HttpRequests.upload(requestInfo, config, context);
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return decodeResult(result);
			}

			@Override
			public void onProgressUpdate(Integer arg0) {
			}

			@Override
			public void onPostExecute(String result) {
				Logger.debug(TAG, "上传文件返回数据： "+result);
				if (requestInfo.callback != null) {
					if (result != null && !result.isEmpty()) {
						requestInfo.callback.onResult(
								Response.create(ResultCode.MC_RESULT_CODE_SUCCESS, result),
								result);
					} else {
						requestInfo.callback.onResult(
								Response.create(ResultCode.MC_RESULT_CODE_FAILURE, errorMessage),
								errorMessage);
					}
				}
			}

		});
		job.executeOnExecutor(executor, new Integer[] { 0 });
	}

	/**
	 * Applied on the worker thread to the raw body of each async request before onPostExecute sees
	 * it.
	 */
	private static String decodeResult(String result) {
		return LogicUtils.processResult(result);
	}
}
