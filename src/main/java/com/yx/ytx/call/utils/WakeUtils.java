/*
 * Brings the screen up for an incoming or ongoing call in one of two ways. One is a brief wake
 * lock combined with a keyguard toggle on any Context. The other adds window flags so an Activity
 * shows over the lock screen. Both log the caller's simple class name.
 */
package com.yx.ytx.call.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.view.WindowManager;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

@SuppressLint("Wakelock")
public class WakeUtils {
	private static final String logTag = USDKCallClient.TAG_USDK;

	/**
	 * Acquires a dim wake lock that forces the screen on, disables and then immediately re-enables
	 * the keyguard, and releases the lock, all within this call. Exceptions are logged and
	 * swallowed.
	 */
	public static void wakeScreen(Context context) {
		Logger.info(logTag, context.getClass().getSimpleName() + ":点亮屏幕");
		try {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			final PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, logTag);
			mWakeLock.acquire();
			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			KeyguardManager.KeyguardLock kl = km.newKeyguardLock(logTag);
			kl.disableKeyguard();
			kl.reenableKeyguard();
			mWakeLock.release();
		} catch (Exception e) {
			Logger.error(logTag, "点亮屏幕异常 =" + e.getMessage());
		}
	}

	/**
	 * The flags dismiss the keyguard, show the window over the lock screen, turn the screen on and
	 * keep it on while the window is visible. Unlike wakeScreen, this method has no try/catch.
	 */
	public static void bringToFront(Activity activity) {
		Logger.info(logTag, activity.getClass().getSimpleName() + ":拉到前台");
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
