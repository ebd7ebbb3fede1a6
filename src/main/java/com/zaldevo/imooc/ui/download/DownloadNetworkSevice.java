/*
 * A started service that, while alive, listens for a custom network-change broadcast and reacts to
 * the current connection type. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it is active only between those calls. On Wi-Fi it also rebroadcasts a
 * Wi-Fi-connected action for other components.
 */
package com.zaldevo.imooc.ui.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.download.DownloadTask;
import com.zaldevo.base.network.NetworkTypes;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.imooc.logic.constants.PreferencesKeys;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.LinkedList;
import java.util.Queue;

public class DownloadNetworkSevice extends Service {
	// 当前网络也需要监听
	private static String TAG = DownloadNetworkSevice.class.getSimpleName();
	private DownloadTask networkMonitor;
	@SuppressWarnings("rawtypes")
	private Queue pendingQueue = new LinkedList();
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
			// The status is looked up through the context rather than read from the intent, so it
			// reflects the connection at delivery time.
			NetworkTypes.NetworkStatus status = NetworkUtils.getNetworkStatus(context);

			// Only Wi-Fi triggers the extra broadcast; mobile data and every other status just
			// show a toast.
			if (status == NetworkTypes.NetworkStatus.MC_NETWORK_STATUS_WIFI) {
				context.sendBroadcast(new Intent(PreferencesKeys.WIFI_CONNECTED_ACTION));
				ToastUtil.show(
						context,
						context.getResources().getString(
								AppResources.StringResources.download_wifi_label));
			} else if (status == NetworkTypes.NetworkStatus.MC_NETWORK_STATUS_WWAN) {
				ToastUtil.show(
						context,
						context.getResources().getString(
								AppResources.StringResources.download_walan_label));
			} else {
				ToastUtil.show(
						context,
						context.getResources().getString(
								AppResources.StringResources.download_nonetwork_label));
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service is driven only by start
		// requests.
		return null;
	}

	@Override
	public void onCreate() {
		IntentFilter networkAction = new IntentFilter();
		networkAction.addAction(PreferencesKeys.NETWORK_CHANGE_ACTION);
		// This must stay paired with the unregister in onDestroy, or the receiver outlives the
		// service.
		registerReceiver(networkReceiver, networkAction);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
}
