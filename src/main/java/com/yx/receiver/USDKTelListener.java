/*
 * Registers a receiver for PHONE_STATE broadcasts and calls USDKOnTelListener.onRinging when the
 * state extra equals the ringing state; other states are only logged. registerListener stores the
 * callback before registering, and unregisterListener clears it before unregistering. A broadcast
 * arriving in between finds either a set listener or null, and null is checked. Registration
 * failures are logged and leave the listener stored.
 */
package com.yx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

/**
 * 电话状态监听
 *
 */
public class USDKTelListener {
	public static final String TAG = USDKCallClient.TAG_USDK;

	/**
	 * 电话状态监听接口
	 */
	public interface USDKOnTelListener {
		void onRinging();
	}

	private Context context;
	private TelStateBroadcast telStateBroadcast = null;
	private USDKOnTelListener listener;

	/**
	 * One receiver instance is created per object and reused for every register and unregister
	 * pair.
	 */
	public USDKTelListener(Context context) {
		this.context = context;
		telStateBroadcast = new TelStateBroadcast();
	}

	/**
	 * 注册电话状态监听
	 *
	 * @param listener
	 */
	public void registerListener(USDKOnTelListener listener) {
		this.listener = listener;
		registerListener();
	}

	/**
	 * 注销监听电话状态
	 */
	public void unregisterListener() {
		listener = null;
		doUnregisterListener();
	}

	private void registerListener() {
		try {
			Logger.info(TAG, "注册监听电话状态");
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.PHONE_STATE");
			context.registerReceiver(telStateBroadcast, filter);
		} catch (Exception e) {
			Logger.info(TAG, "注册监听电话状态错误 e=" + e.getMessage());
		}
	}

	private void doUnregisterListener() {
		try {
			context.unregisterReceiver(telStateBroadcast);
		} catch (Exception e) {
			Logger.info(TAG, "注销监听电话状态错误 e=" + e.getMessage());
		}
	}

	private class TelStateBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing or unreadable state extra leaves state null, which is logged and otherwise
			// ignored.
			String state = null;
			try {
				state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			} catch (Exception e) {
			}
			Logger.info(USDKCallClient.TAG_USDK, "电话状态发生变化 state="
					+ state);
			if (!TextUtils.isEmpty(state)) {
				if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					Logger.info(USDKCallClient.TAG_USDK, "来电了");
					if (listener != null) {
						listener.onRinging();
					}
				}
			}
		}

	}



}
