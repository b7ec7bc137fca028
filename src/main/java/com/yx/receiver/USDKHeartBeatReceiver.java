/*
 * Handles the heartbeat alarm broadcast by moving the work onto the cached thread pool, so
 * onReceive returns at once.
 */
package com.yx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yx.common.account.ThreadPoolManager;
import com.yx.common.biz.BrandCallLogSync;
import com.yx.network.tcp.TcpManager;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

/**
 * 心跳定时广播
 *
 */
public class USDKHeartBeatReceiver extends BroadcastReceiver {
    public static String TAG = USDKCallClient.TAG_USDK;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The task runs in a fixed order: sendHeartbeatIfNeeded, then startSyncIfDue, then
        // startHeartbeatAlarm. The alarm is restarted only after the other two steps return.
        ThreadPoolManager.executeCached(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "心跳定时----------------------------------");
                TcpManager.getInstance().sendHeartbeatIfNeeded(context);
                BrandCallLogSync.startSyncIfDue(context);
                TcpManager.getInstance().startHeartbeatAlarm(context);
            }
        });
    }
}
