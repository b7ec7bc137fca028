/*
 * Wraps a dynamically registered receiver for screen-on, screen-off and user-present broadcasts
 * and forwards each to a USDKScreenStateListener. begin stores the listener and registers the
 * receiver with the stored context. It then reports the current screen state once through
 * PowerManager, so the caller gets a first callback without waiting for a broadcast.
 * unregisterListener removes the receiver but keeps the listener reference. Registration errors,
 * such as unregistering twice, are logged instead of thrown.
 */
package com.yx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

/**
 * Screen状态广播接收者
 *
 */
public class USDKScreenListener {
	public static final String TAG = USDKCallClient.TAG_USDK;


	private Context mContext;

	private USDKScreenStateListener mScreenStateListener;

	private ScreenBroadcastReceiver mScreenReceiver;

	/**
	 * The receiver is created once here, so begin and unregisterListener act on the same instance.
	 */
	public USDKScreenListener(Context context) {
		mContext = context;
		mScreenReceiver = new ScreenBroadcastReceiver();
	}

	/**
	 * screen状态广播接收者
	 *
	 */
	private class ScreenBroadcastReceiver extends BroadcastReceiver {

		private String action = null;

		/**
		 * The listener is called without a null check. An exception from a null or failing
		 * listener is caught and logged.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				action = intent.getAction();
				if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
					mScreenStateListener.onScreenOn(context);
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
					mScreenStateListener.onScreenOff();
				} else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
					mScreenStateListener.onUserPresent();
				}
			} catch (Exception e) {
				Logger.error(TAG, "锁屏状态回调错误 e=" + e.getMessage());
			}
		}

	}

	/**
	 * 开屏，锁屏，解锁状态接收器
	 */
	public interface USDKScreenStateListener {

		void onScreenOn(Context context);

		void onScreenOff();

		void onUserPresent();
	}

	/*
	 * 开始监听screen状态
	 */
	public void begin(USDKScreenStateListener listener) {
		// The listener is stored before registering because a broadcast may arrive as soon as the
		// receiver is registered.
		mScreenStateListener = listener;
		registerListener();
		getScreenState();
	}

	/*
	 * 获取screen状态
	 */
	private void getScreenState() {
		// isScreenOn chooses between onScreenOn with the stored context and onScreenOff. This
		// method never sends onUserPresent; only the broadcast path does.
		try {
			PowerManager manager = (PowerManager) mContext
					.getSystemService(Context.POWER_SERVICE);
			if (manager.isScreenOn()) {
				if (mScreenStateListener != null) {
					mScreenStateListener.onScreenOn(mContext);
				}
			} else {
				if (mScreenStateListener != null) {
					mScreenStateListener.onScreenOff();
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "获取锁屏状态回调错误 e=" + e.getMessage());
		}
	}

	/*
	 * 停止screen状态监听
	 */
	public void unregisterListener() {
		try {
			mContext.unregisterReceiver(mScreenReceiver);
		} catch (Exception e) {
			Logger.info(TAG, "注销锁屏错误 e=" + e.getMessage());
		}
	}

	/**
	 * 启动screen状态广播接收器
	 */
	private void registerListener() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			mContext.registerReceiver(mScreenReceiver, filter);
		} catch (Exception e) {
			Logger.info(TAG, "注册锁屏错误 e=" + e.getMessage());
		}
	}

}
