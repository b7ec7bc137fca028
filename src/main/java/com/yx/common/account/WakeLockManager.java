/*
 * Keeps the CPU awake through one shared partial wake lock. acquire creates and takes a lock only
 * when none is stored, and release lets it go and clears the field so the next acquire builds a
 * fresh one.
 */
package com.yx.common.account;

import android.content.Context;
import android.os.PowerManager;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

/**
 * WakeLock管理类
 */
public class WakeLockManager {

    public PowerManager.WakeLock wakeLock = null;

    private WakeLockManager() {
    }

    private static class WakeLockHolder {
        private static final WakeLockManager instance = new WakeLockManager();
    }

    public static WakeLockManager getInstance() {
        return WakeLockHolder.instance;
    }

    public void acquire(Context context) {
        Logger.info(USDKCallClient.TAG_USDK, "acquireWakeLock wakeLock=" + wakeLock);

        // A second acquire while a lock is stored does not take it again and only logs whether it
        // is held, so one release ends any number of acquires.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The lock tag is the simple class name of the context passed in.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getClass().getSimpleName());
            if (wakeLock != null) {
                wakeLock.acquire();
                Logger.info(USDKCallClient.TAG_USDK, "acquireWakeLock acquire");
            }
        } else {
            boolean isHeld = false;
            try {
                isHeld = wakeLock.isHeld();
            } catch (Exception e) {
                Logger.info(USDKCallClient.TAG_USDK, "acquireWakeLock e=" + e.getMessage());
            }
            Logger.info(USDKCallClient.TAG_USDK, "acquireWakeLock isHeld=" + isHeld);
        }
    }

    public void release(Context context) {
        Logger.info(USDKCallClient.TAG_USDK, "releaseWakeLock wakeLock=" + wakeLock);
        try {
            if (wakeLock != null) {
                wakeLock.release();
                // The field is cleared only after release succeeds; if release throws, the old
                // lock stays stored and later acquires skip creating a new one.
                wakeLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
