package com.zaldevo.imooc.logic.constants;

import android.net.ConnectivityManager;

/**
 * Preference keys and broadcast actions of the download and crash parts.
 */
public class PreferencesKeys {

	/** The login type that the server put in the login token; HttpRequests sends it on. */
	public static final String LOGIN_FLAGINTOKEN_KEY = "learloginType";

	/** Sent by the system when the network connection changes. */
	public static final String NETWORK_CHANGE_ACTION = ConnectivityManager.CONNECTIVITY_ACTION;

	/** Sent by DownloadNetworkSevice once a Wi-Fi connection is up. */
	public static final String WIFI_CONNECTED_ACTION = "cn.com.calvotra.mooc.action.WIFI_CONNECTED";
}
