/*
 * Subscribes a caller-supplied broadcast receiver to connectivity and Wi-Fi network-state
 * broadcasts, and later removes it. Any exception from either step is logged rather than thrown.
 */
package com.yx.ytx.call.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

public class NetworkReceiverUtils {
	private static final String logTag = USDKCallClient.TAG_USDK;
	
	public static void registerNetworkReceiver(BroadcastReceiver broadcastReceiver, Context context) {
		try {
			IntentFilter intentFilter = new IntentFilter();
			// Both actions share one filter, so the receiver gets connectivity and Wi-Fi state
			// broadcasts alike.
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			context.registerReceiver(broadcastReceiver, intentFilter);
		} catch (Exception e) {
			Logger.error(logTag, "注册广播 网络状态失败 e=" + e.getMessage());
		}
	}
	
	public static void unregisterNetworkReceiver(BroadcastReceiver broadcastReceiver, Context context){
		try {
			// Android throws IllegalArgumentException for a receiver that is not registered. That
			// exception is caught below, so a repeated unregister only adds a log entry.
			context.unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			Logger.error(logTag, "注销广播 网络状态失败 e=" + e.getMessage());
		}
	}

}
