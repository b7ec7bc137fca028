/*
 * A broadcast receiver. On the new-TCP-message action, it hands the reading of queued messages to
 * a background thread through the TCP service.
 */
package com.yx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yx.common.account.ThreadPoolManager;
import com.yx.network.tcp.USDKTcpService;
import com.yx.ytx.call.client.USDKCallClient;

/**
 * New TCP messages queued by the core service are drained off the main thread.
 */
public class USDKConnectionServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("action.com.yx.callsdk.tcp.new.message".equals(intent.getAction())) {
			// The work moves off onReceive, which runs on the main thread; any other action is
			// ignored.
			ThreadPoolManager.executeSingle(new Runnable() {
				@Override
				public void run() {
					((USDKTcpService) USDKCallClient.getUSDKService(USDKCallClient.USDKTCPSERVICE)).receiverMessage(true);
				}
			});
		}
	}
}
