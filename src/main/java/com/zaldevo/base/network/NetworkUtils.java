/*
 * Gates the HttpRequests calls on network availability and holds the one RequestConfig they all
 * receive. setConfig has to be called before any request, because config is only read from the
 * static field and passed through. When no network is available, the async methods report
 * MC_RESULT_CODE_NETWORK_FAILURE to the callback at once, with that constant's name as the
 * message, and getSync returns "". getNetworkStatus separately classifies the connection as Wi-Fi,
 * mobile or none.
 */
package com.zaldevo.base.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldevo.base.model.Response;
import com.zaldevo.base.model.Response.ResultCode;

public class NetworkUtils {
	
    private static String TAG="MCNetwork";
    private static RequestConfig config;

	/**
	 * True only when an active network exists and reports itself available; no active network, or
	 * any exception, gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		
        try {
            ConnectivityManager mgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mgr.getActiveNetworkInfo();
            if (info != null) {
            	
                return info.isAvailable();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return false;
	}

	/**
	 * Wi-Fi takes precedence over mobile. When neither is connected or connecting but some other
	 * active network is available, WWAN is reported. An exception leaves the initial NONE.
	 */
	public static NetworkTypes.NetworkStatus getNetworkStatus(Context context) {
		
        ConnectivityManager mConnectivity;
        boolean wifi;
        boolean mobile;
        NetworkTypes.NetworkStatus eState = NetworkTypes.NetworkStatus.MC_NETWORK_STATUS_NONE;
		
		try {
			mConnectivity = (ConnectivityManager) context
			        .getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo netWorkInfo = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
			mobile = netWorkInfo != null && netWorkInfo.isConnectedOrConnecting();
			
			if (wifi) {
		        eState = NetworkTypes.NetworkStatus.MC_NETWORK_STATUS_WIFI;
			} else if (mobile) {
		        eState = NetworkTypes.NetworkStatus.MC_NETWORK_STATUS_WWAN;
			} else {
			    if ((mConnectivity.getActiveNetworkInfo() != null)
			            && (mConnectivity.getActiveNetworkInfo().isAvailable())) {
			        eState = NetworkTypes.NetworkStatus.MC_NETWORK_STATUS_WWAN;
			    } else {
			        eState = NetworkTypes.NetworkStatus.MC_NETWORK_STATUS_NONE;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return eState;
	}

    /**
     * Returns whatever setConfig stored, or null before it has been called.
     */
    public static RequestConfig getConfig() {
        return config;
    }

    public static void postAsync(RequestInfo requestInfo, Context context) {
        if (isNetworkAvailable(context)) {
            HttpRequests.postAsync(requestInfo, config, context);
        } else {
            if(requestInfo.callback!=null){
                requestInfo.callback.onResult(Response.create(ResultCode.MC_RESULT_CODE_NETWORK_FAILURE,
                        "MC_RESULT_CODE_NETWORK_FAILURE"), "MC_RESULT_CODE_NETWORK_FAILURE");
            }
        }
    }

    public static void getAsync(RequestInfo requestInfo, Context context) {
        if (isNetworkAvailable(context)) {
            HttpRequests.getAsync(requestInfo, config, context);
        } else {
            if(requestInfo.callback!=null){
                requestInfo.callback.onResult(Response.create(ResultCode.MC_RESULT_CODE_NETWORK_FAILURE,
                        "MC_RESULT_CODE_NETWORK_FAILURE"), "MC_RESULT_CODE_NETWORK_FAILURE");
            }
        }
    }

    /**
     * Blocks the calling thread and does not retry; returns "" when offline or when get throws.
     */
    public static String getSync(RequestInfo requestInfo, Context context) {
        if (isNetworkAvailable(context)) {
            try {
                return HttpRequests.get(requestInfo, config, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static void uploadAsync(RequestInfo requestInfo, Context context) {
        if (isNetworkAvailable(context)) {
            HttpRequests.uploadAsync(requestInfo, config, context);
        } else {
            if(requestInfo.callback!=null){
                requestInfo.callback.onResult(Response.create(ResultCode.MC_RESULT_CODE_NETWORK_FAILURE,
                        "MC_RESULT_CODE_NETWORK_FAILURE"), "MC_RESULT_CODE_NETWORK_FAILURE");
            }
        }
    }

    /**
     * Replaces the config for all later requests; requests already running keep the config they
     * were given.
     */
    public static void setConfig(RequestConfig config) {
        NetworkUtils.config = config;
    }

    /**
     * When offline and a callback is set, reports network failure with null data.
     */
    public static void uploadBitmap(final Bitmap bitmap,Context context,final RequestInfo request) {
        if (!isNetworkAvailable(context) && request.callback!=null) {
            request.callback.onResult(Response.create(ResultCode.MC_RESULT_CODE_NETWORK_FAILURE, null), null);
        }
    }

}
