/*
 * Reconnects the TCP link on Wi-Fi state and connectivity broadcasts when a usable network appears
 * and the socket is down. The checks run in order: network type, availability, current connection,
 * then TcpManager's readiness test. The first failed check ends the handler without reconnecting.
 * Reconnection goes through reconnectAsync, and any exception is logged, not thrown.
 */
package com.yx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.yx.network.tcp.TcpManager;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.utils.NetworkUtils;

/**
 * Wifi切换广播
 *
 */
public class USDKNetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = USDKCallClient.TAG_USDK;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        TcpManager tcpManager= TcpManager.getInstance();
        boolean isConnection;
        // Other actions are ignored. action.equals requires the intent to carry an action.
        if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ||
                action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            try {
                int netWorkType = NetworkUtils.getNetworkType2(context);
                Logger.info(TcpManager.TAG, "网络变化 action = " + action);
                // -1 means no network
                if (netWorkType == NetworkUtils.NETWORK_UNKNOWN) {
                    Logger.info(TAG, "网络断开");
                    return;
                } else {
                    boolean isAvailble = NetworkUtils.isNetworkAvailable(context);
                    Logger.info(TcpManager.TAG, "isAvailble =" + isAvailble);
                    if (!isAvailble) {
                        return;
                    }
                    // A link that is already connected is left alone; only a disconnected link
                    // goes on to the readiness check.
                    isConnection = tcpManager.isConnected();
                    Logger.info(TcpManager.TAG, "网络类型=" + netWorkType + " isConnection=" + isConnection);
                    if (!isConnection) {
                        boolean canReconnect = TcpManager.getInstance().isNetworkReady(context);
                        Logger.info(TcpManager.TAG, "canReconnect=" + canReconnect + "  isAvailble=" + isAvailble);
                        if (canReconnect) {
                            TcpManager.getInstance().reconnectAsync(context);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "网络变化异常 e=" + e.getMessage());
            }
        }
    }
}
