/*
 * Carries one dial-state event, made of a reason code, a string parameter and a state callback,
 * and delivers it on the main thread. dispatchDial reads the three values and posts a Runnable to
 * the main Looper, which picks the callback method by reason: 97 calls onConnecting, 98 onRing, 0
 * onTalking, and any other value calls onHangUp and then clears the state callback held by
 * USDKDialManagerDefault.
 */
package com.yx.ytx.call.dial;

import android.os.Handler;
import android.os.Looper;

import com.yx.ytx.call.dial.interfaces.USDKDialStateCallbackI;
import com.yx.ytx.call.log.Logger;

/**
 * 拨打电话事件分发
 */
public class DispatchDialEvent {
	private static final String TAG = DispatchDialEvent.class.getSimpleName();
	private int reason = -1;
	private String param = null;
	private USDKDialStateCallbackI dialStateCallbackI = null;
	public DispatchDialEvent(int reason, String param,USDKDialStateCallbackI dialStateCallbackI) {
		super();
		this.reason = reason;
		this.param = param;
		this.dialStateCallbackI = dialStateCallbackI;
	}
	public int getReason() {
		return reason;
	}
	public void setReason(int reason) {
		this.reason = reason;
	}
	public String getParam() {
		return param;
	}
	public void setParam(String param) {
		this.param = param;
	}
	public USDKDialStateCallbackI getDialStateCallbackI() {
		return dialStateCallbackI;
	}
	public void setDialStateCallbackI(USDKDialStateCallbackI dialStateCallbackI) {
		this.dialStateCallbackI = dialStateCallbackI;
	}

	public static void dispatchDial(DispatchDialEvent event) {
		if(event == null) return ;
		// The values are copied into finals because the posted Runnable captures them, so setter
		// calls made after dispatch do not change what is delivered.
		final USDKDialStateCallbackI stateCallback = event.getDialStateCallbackI();
		final int reason = event.getReason();
		final String param = event.getParam();

		try {
			if(stateCallback!=null){
				Handler handler=new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(97== reason){
							stateCallback.onConnecting(reason,param);
						}else if(98 == reason){
							stateCallback.onRing(reason,param);
						}else if(reason == 0){
							stateCallback.onTalking(reason,param);
						}else{
							stateCallback.onHangUp(reason,param);
							// Clearing the stored callback makes a later handleOutCall in
							// USDKDialApi log and return instead of redialing.
							USDKDialManagerDefault.getInstance().setStateCallback(null);
						}
					}
				});
			}
		} catch (Exception e) {
			// Only failures while posting land here; an exception thrown inside run() happens
			// later on the main thread, outside this try.
			Logger.error(TAG, "e=" + e.getMessage());
		}
	}
}
