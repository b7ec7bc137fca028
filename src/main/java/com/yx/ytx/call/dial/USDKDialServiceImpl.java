/*
 * Turns call events from the UGO service into dial state callbacks on a single registered
 * listener. The constructor builds a main-looper Handler, fetches the UGO service from
 * USDKCallClient and subscribes an inner listener. That listener copies each event into a
 * USDKOnDialStateListenerParam and passes it to switchEvent. If no listener is set when the event
 * arrives, delivery is retried once two seconds later, and handleEvent then routes the event by
 * its type or drops it if there is still no listener.
 */
package com.yx.ytx.call.dial;

import android.content.Context;
import android.os.Handler;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.dial.interfaces.USDKOnDialStateListener;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.ugo.OnCallEventParam;
import com.yx.ytx.call.ugo.USDKUGOService;
import com.yx.ytx.call.ugo.interfaces.USDKUGOOnCallEventListener;

public class USDKDialServiceImpl implements USDKDialService{
	private static final String TAG = USDKCallClient.TAG_USDK;
	
	/**
	 * Delay in milliseconds (2000, so 2 s) before retrying an event that arrived while no listener
	 * was registered.
	 */
	private int POST_DELAYED_TIME = 2000;
	private USDKUGOService ugoService;
	private Context context;
	private Handler handler;
	private USDKOnDialStateListener onCallStateListener;
	
	public USDKDialServiceImpl(Context context) {
		this.context = context;
		init();
	}

	private void init(){
		// Delayed retries run on the main thread because this Handler uses the context's main
		// looper.
		this.handler = new Handler(context.getMainLooper());
		this.ugoService = (USDKUGOService) USDKCallClient.getUSDKService(USDKCallClient.USDKUGOSERVICE);
		// Subscribing in the constructor means events can arrive before any dial state listener is
		// registered; switchEvent handles that gap.
		ugoService.registerOnCallEventListener(new USDKUGOOnCallEventListenerImpl());
	}
	
	private class USDKUGOOnCallEventListenerImpl implements USDKUGOOnCallEventListener{

		@Override
		public void onCallEventListener(OnCallEventParam onCallEventParam) {
			// onCallEventParams为空 直接return
			if (onCallEventParam == null) {
				Logger.error(TAG, "onCallEventParam  = null");
				return;
			}
			
			// 传递给稍后的UI
			int type = onCallEventParam.getType();
			int event = onCallEventParam.getEvent();
			String message = onCallEventParam.getMessage();
			String param = onCallEventParam.getParam();

			USDKOnDialStateListenerParam usdkOnCallStateListenerParams 
				 = new USDKOnDialStateListenerParam(type, event, message, param);
			
			// 判断onCallStateListener是否为空，
			// 不为空    直接把信息传递给稍后的UI
			// 为空  延迟POST_DELAYED_TIME时间  然后再传递
			switchEvent(usdkOnCallStateListenerParams);
		}
	}

	private void switchEvent(final USDKOnDialStateListenerParam param) {
		if (param == null) {
			Logger.info(TAG, "param = "+ param);
			return;
		}
		// The field is read again when the Runnable runs, so a listener registered during the 2 s
		// wait still gets the event; otherwise handleEvent logs it and drops it.
		if (onCallStateListener == null) {
			handler.postDelayed(new Runnable() {
				
				public void run() {
					Logger.info(TAG, "will postDelayed onCallStateListener = "+onCallStateListener);
					handleEvent(param);
				}
			}, POST_DELAYED_TIME);
		} else {
			handleEvent(param);
		}
	}
	
	private void handleEvent(USDKOnDialStateListenerParam param){
		if (param == null) {
			Logger.info(TAG, "param = "+ param);
			return;
		}
		if (onCallStateListener == null) {
			Logger.info(TAG, "onCallStateListener = "+onCallStateListener);
			return;
		}
		// Unknown type values are only logged and reach no callback.
		switch (param.getEventType()) {
		case USDKUGOService.ON_CONNECTING_LISTENER:
			onCallStateListener.onConnectingListener(param);
			break;
		case USDKUGOService.ON_RING_LISTENER:
			onCallStateListener.onRingListener(param);
			break;
		case USDKUGOService.ON_TALKING_LISTENER:
			onCallStateListener.onTalkingListener(param);
			break;
		case USDKUGOService.ON_HANGUP_LISTENER:
			onCallStateListener.onHangUpListener(param);
			break;
		case USDKUGOService.ON_OTHER_LISTENER:
			onCallStateListener.onStateListener(param);
			break;
		default:
			Logger.error(TAG, "未知类型 stateListenerParam="+param.toString());
			break;
		}
	}

	public void registerOnCallStateListener(USDKOnDialStateListener onCallStateListener) {
		setOnCallStateListener(onCallStateListener);
		
	}

	public void unregisterOnCallStateListener() {
		setOnCallStateListener(null);
		
	}
	
	private void setOnCallStateListener(USDKOnDialStateListener onCallStateListener) {
		this.onCallStateListener = onCallStateListener;
	}
}
