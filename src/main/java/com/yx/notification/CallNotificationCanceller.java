/*
 * Cancels the SDK's two call notifications by ID. Its IDs have the same values as CallNotifier's,
 * so it removes what CallNotifier posted. It does not clear CallNotifier's cached layouts. It is a
 * lazy singleton whose NotificationManager comes from USDKCallClient's context.
 */
package com.yx.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.yx.ytx.call.client.USDKCallClient;

/**
 * 通知取消辅助类
 */
public class CallNotificationCanceller {
    private static CallNotificationCanceller instance = null;
    private static NotificationManager notificationManager = null;
    private static final int NOTIFICATION_ID_INCALL = 0x3001;
    private static final int NOTIFICATION_ID_CALLING = 0x3002;

    /**
     * 空构造器私有化
     */
    private CallNotificationCanceller() {
        // USDKCallClient must already hold a context when getInstance is first called; otherwise
        // getContext() returns null and construction fails.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) USDKCallClient.getInstance().getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * 获取实例
     */
    public static CallNotificationCanceller getInstance() {
        if (instance == null) {
            instance = new CallNotificationCanceller();
        }
        return instance;
    }

    public void cancelIncallNotification() {
        notificationManager.cancel(NOTIFICATION_ID_INCALL);
    }

    public void cancelCallingNotification() {
        notificationManager.cancel(NOTIFICATION_ID_CALLING);
    }
}
