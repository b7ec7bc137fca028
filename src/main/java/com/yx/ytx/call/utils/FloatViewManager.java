/*
 * Keeps one lazily created instance per process. Its constructor reads the call client's context
 * to fetch the notification service into a static field, so the client must hold a context before
 * the first getInstance call. removeFloatView detaches the held view from its window manager
 * immediately and clears both references, so a repeated call does nothing.
 */
package com.yx.ytx.call.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.yx.ytx.call.client.USDKCallClient;

public class FloatViewManager {
    
    
    private static FloatViewManager sInstance = null;
    
    private static NotificationManager notificationManager = null;
    
    private WindowManager windowManager = null;
    
    private View floatView = null;
    
    
    private FloatViewManager () {
        
        if (notificationManager == null) {
            notificationManager = (NotificationManager) USDKCallClient
                    .getInstance().getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

    }
    
    
    public static FloatViewManager getInstance() {
        
        if (sInstance == null) {
            sInstance = new FloatViewManager();
        }
        
        return sInstance;
    }
    
    
    public void removeFloatView() {
        
        if (windowManager != null && floatView != null) {
            windowManager.removeViewImmediate(floatView);
            floatView = null;
            windowManager = null;
        }
        
        
    }

}
