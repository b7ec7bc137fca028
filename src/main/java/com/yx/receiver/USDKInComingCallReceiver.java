/*
 * Hangs up an incoming cellular call when a phone-state broadcast reports the ringing state. It
 * reaches ITelephony by reflectively calling TelephonyManager's non-public getITelephony and then
 * calls endCall on the result. The TelephonyManager is looked up once per receiver instance and
 * kept in mTelephonyManager. The PhoneStateListener field only logs call-state changes.
 */
package com.yx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import java.lang.reflect.Method;

public class USDKInComingCallReceiver extends BroadcastReceiver {
	
	private static final String TAG = USDKInComingCallReceiver.class.getSimpleName();
	
	private TelephonyManager mTelephonyManager = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		String state = null;
		// Errors reading the extra are swallowed, and a null or empty state makes the broadcast a
		// no-op.
		try{
			state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		}catch(Exception e){}
		if(!TextUtils.isEmpty(state)){
			if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)){
				Logger.info(USDKCallClient.TAG_USDK, "来电了");
				try {
	            	if(mTelephonyManager == null){
	            		mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	            	}
	                // getITelephony is not public API, so it is looked up by name on the runtime
	                // class and made accessible. Any reflection failure lands in the catch below,
	                // and the call keeps ringing.
	                Class<?> c = Class.forName(mTelephonyManager.getClass().getName());
	                Method m = c.getDeclaredMethod("getITelephony");
	                m.setAccessible(true);
	                ITelephony telephonyService = (ITelephony)m.invoke(mTelephonyManager);
	                telephonyService.endCall();

	            } catch (Exception | LinkageError e) {
	                // LinkageError: platforms whose ITelephony has no endCall()
	                e.printStackTrace();
	            }
			}
		}
	}
	
	/**
	 * Maps the three TelephonyManager call states to log lines only; any other state value passes
	 * through the switch without output.
	 */
	private PhoneStateListener listener=new PhoneStateListener(){
		
		//当电话呼叫状态发生了改变时会调用到
		//int state 当前电话状态
		//String incomingNumber 来电号码
		@Override
		public void onCallStateChanged(int state,String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch(state){
				//电话拨号状态
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.i(TAG, "接通");
					break;
				//等待接电话状态
				case TelephonyManager.CALL_STATE_RINGING:
					Log.i(TAG, "来电");
					break;
				//电话初始化
				case TelephonyManager.CALL_STATE_IDLE:
					Log.i(TAG, "空闲");
					break;
			}
		}
	};
}
