/*
 * Keeps the SDK's TCP link alive from a started background service. On creation it registers a
 * receiver for the TCP new-message and login-success broadcasts, a network-change receiver and a
 * screen listener. Each start command asks the TCP service to connect with the session's ssid and
 * uid, then starts the heartbeat alarm. Turning the screen on runs a reconnect check on a pool
 * thread. On destroy it unregisters the receivers and the listener and discards the TCP service.
 */
package com.yx.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.yx.common.account.ThreadPoolManager;
import com.yx.common.account.UserSession;
import com.yx.network.tcp.USDKTcpService;
import com.yx.network.tcp.TcpManager;
import com.yx.receiver.USDKConnectionServiceReceiver;
import com.yx.receiver.USDKNetworkChangeReceiver;
import com.yx.receiver.USDKScreenListener;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.utils.NetworkReceiverUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * USDK 建立连接服务
 */
public class USDKConnectionService extends Service {
	
	/**
	 * log
	 */
	public static final String TAG = USDKCallClient.TAG_USDK;
	
	/**
	 * 服务action
	 */
	public static final String ACTION_COM_YX_CALLSDK_START_ACTION = "action.com.yx.callsdk.connectservice";
	
	/**
	 * 最终发送消息广播action
	 */
	public static final String ACTION_COM_YX_CALLSDK_TCP_NEW_MESSAGE = "action.com.yx.callsdk.tcp.new.message";
	
	/**
	 * 最终登录结果广播action
	 */
	public static final String ACTION_COM_YX_CALLSDK_TCP_LOGIN_SUCCESS = "action.com.yx.callsdk.tcp.login.success";
	
	/**
	 * 重连id 内部再次广播参数
	 */
	public static final String ACTION_COM_YX_CALLSDK_RECONNECT_KEY = "RECONNECT_ACTION_KEY";
	
	/**
	 * 重连广播action
	 */
	public static final String ACTION_COM_YX_CALLSDK_RECONNECT_ACTION = "action.com.yx.connection.rerequest";
	
	/**
	 * 呼叫类型 key
	 */
	public static final String ACTION_OUT_CALL_TYPE_KEY = "action.com.yx.callsdk.outcall.type.key";
	
	// 服务器呼出方式
	
	/**
	 * 服务端通过http通知呼出 value值
	 */
    public static final int SERVICE_OUT_CALL_METHOD_BY_OTT = 1;
    
    /**
     * 服务端直接tcp通知呼出 value值
     */
    public static final int SERVICE_OUT_CALL_METHOD_BY_DIRECT = 2;
	
	/**
	 * TCP消息与登录结果广播
	 */
	private USDKConnectionServiceReceiver mUSDKConnectionServiceReceiver = null;

	/**
	 * 网络广播
	 */
	private USDKNetworkChangeReceiver netChangeReceiver;

	/**
	 * 屏幕监听
	 */
	private USDKScreenListener screenListener;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding yields no interface, so this service is driven only through start commands.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.info(TAG,"USDKConnection onCreate");
		// onCreate runs before the first onStartCommand, so the receivers are listening before the
		// first connect attempt.
		init(this);
	}
	
	/**
	 * 注册TCP消息、网络、屏幕亮屏、息屏变化广播
	 */
	private void init(Context context) {
		Logger.info(TAG,"USDKConnection init");
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_COM_YX_CALLSDK_TCP_NEW_MESSAGE);
		filter.addAction(ACTION_COM_YX_CALLSDK_TCP_LOGIN_SUCCESS);
		// Registers only while the field is null, so a second init on the same instance adds no
		// duplicate receiver; onDestroy resets the field after unregistering.
		if (mUSDKConnectionServiceReceiver == null) {
			mUSDKConnectionServiceReceiver = new USDKConnectionServiceReceiver();
			registerReceiver(mUSDKConnectionServiceReceiver, filter);
		}
		
		if (netChangeReceiver == null) {
			netChangeReceiver = new USDKNetworkChangeReceiver();
			// Registration goes through NetworkReceiverUtils and must be undone with its
			// unregisterNetworkReceiver, as onDestroy does.
			NetworkReceiverUtils.registerNetworkReceiver(netChangeReceiver, USDKConnectionService.this);
		}

        if (screenListener == null) {
            screenListener = new USDKScreenListener(USDKConnectionService.this);
            // Screen callbacks go to a new USDKScreenStateListenerImpl; only screen-on does real
            // work.
            screenListener.begin(new USDKScreenStateListenerImpl());
            // 延迟再次开启屏幕亮屏息屏监听
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger.info(TAG, "\u6ce8\u518c\u5f00\u5c4f ");
                    // The timer is never cancelled, so this null check is what stops the second
                    // begin once onDestroy has cleared the field within the two minutes.
                    if(screenListener != null){
                        screenListener.begin(new USDKScreenStateListenerImpl());
                    }
                }
            }, 120000);//延迟2分钟

        }

	}
	
	/**
	 * 开始服务
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 1 建立TCP连接  2 启动心跳
		Logger.info(TAG,"USDKConnection -- onStartCommand -- ");
		
		// 1 建立TCP连接
		autoConnectTcpService();
		
		// 2 启动心跳
		TcpManager.getInstance().startHeartbeatAlarm(this);
		
		// Asks the system to recreate the service after it is killed and to call this again with a
		// null intent, which it does not read, so the connect and heartbeat steps run on restart.
		return START_STICKY;
	}
	
	/**
	 * 主动请求建立TCP连接
	 */
	private void autoConnectTcpService() {
		// Both values come from the stored user session for this context and are passed with a
		// null last argument.
		String ssid = UserSession.getInstance().getSsid(this);
		String uid = UserSession.getInstance().getUid(this);
		((USDKTcpService)USDKCallClient.getUSDKService(USDKCallClient.USDKTCPSERVICE)).autoConnectTcpService(this, ssid, uid, null);
	}
	
	@Override
	public void onDestroy() {		
		try {
			// All teardown steps share one try, so an exception from any step skips the later
			// ones, including discardTcpService, and is only logged.
			Logger.error(TAG, "\u670d\u52a1\u5c06\u6b7b\u4ea1 ");
			
			// Unregistering comes before nulling each field, because the reference is needed to
			// unregister.
			unregisterReceiver(mUSDKConnectionServiceReceiver);
			mUSDKConnectionServiceReceiver = null;
			NetworkReceiverUtils.unregisterNetworkReceiver(netChangeReceiver,USDKConnectionService.this);
			netChangeReceiver = null;
			screenListener.unregisterListener();
			screenListener = null;
			
			((USDKTcpService)USDKCallClient.getUSDKService(USDKCallClient.USDKTCPSERVICE)).discardTcpService();
			
		} catch (Exception e) {
			Logger.error(TAG, "\u670d\u52a1\u5c06\u6b7b\u4ea1 \u51fa\u73b0\u5f02\u5e38e="+e.getMessage());
		}
		// Runs outside the try, so the framework teardown happens even when cleanup throws.
		super.onDestroy();
	}


    /**
     * Receives screen state changes from USDKScreenListener; screen-off and unlock only log.
     */
    class USDKScreenStateListenerImpl implements USDKScreenListener.USDKScreenStateListener {

        @Override
        public void onScreenOn(final Context context) {

            // The reconnect check runs on the cached pool rather than the callback thread, and any
            // exception it throws is caught and logged inside the task.
            ThreadPoolManager.executeCached(new Runnable() {
                @Override
                public void run() {
                    Logger.info(TAG, "\u5f00\u5c4f");

                    try {
                        TcpManager tcpManager = TcpManager.getInstance();
                        tcpManager.checkReconnect(context);
                    } catch (Exception e) {
                        Logger.info(TAG, "\u5f00\u5c4f\u5f02\u5e38 e=" + e.getLocalizedMessage());
                    }
                }
            });

        }

        @Override
        public void onScreenOff() {
            Logger.info(TAG, "\u5173\u5c4f");
        }

        @Override
        public void onUserPresent() {
            Logger.info(TAG, "\u89e3\u9501");
        }

    }


}
