/*
 * Starts or restarts the SDK's long-connection service by sending an intent with the
 * connect-service action, limited to the app's own package. startConnectionService sends a plain
 * start when the service is not running; when it is running, it sends a reconnect start only if
 * the TCP service reports no connection. restartConnectionService closes any live TCP connection
 * and then always sends the plain start. Exceptions are logged and swallowed, so callers get no
 * error signal.
 */
package com.yx.common.account;

import android.content.Context;
import android.content.Intent;

import com.yx.network.tcp.USDKTcpService;
import com.yx.service.USDKConnectionService;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.utils.SystemUtils;

/**
 * usdk长连接服务帮助类
 */
public class ConnectionServiceHelper {

	public static void startConnectionService(Context context) {
		try {
			// The running check comes first, so the TCP service is queried only when the
			// connection service already runs.
			boolean isServeRunning = SystemUtils.isServiceRunning(context, USDKConnectionService.class.getName());
			Logger.info(USDKCallClient.TAG_USDK, "启动服务 isServeRunning=" + isServeRunning);
			if (!isServeRunning) {
				Intent serviceIntent = new Intent();
				serviceIntent.setAction("action.com.yx.callsdk.connectservice");
				serviceIntent.setPackage(context.getPackageName());
				context.startService(serviceIntent);
			} else {
				USDKTcpService tcpService = (USDKTcpService) USDKCallClient.getUSDKService(USDKCallClient.USDKTCPSERVICE);
				boolean isTcpConnection = tcpService.isConnecting();
				Logger.info(USDKCallClient.TAG_USDK, "isTcpConnection=" + isTcpConnection);
				if (!isTcpConnection) {
					Intent serviceIntent = new Intent();
					serviceIntent.setAction("action.com.yx.callsdk.connectservice");
					// This extra marks the start as a reconnect request, unlike the plain start
					// sent above.
					serviceIntent.putExtra("RECONNECT_ACTION_KEY", "action.com.yx.connection.rerequest");
					serviceIntent.setPackage(context.getPackageName());
					context.startService(serviceIntent);
				}
			}
		} catch (Exception e) {
			Logger.info(USDKCallClient.TAG_USDK, "启动服务异常 e=" + e.getMessage());
		}
	}

	public static void restartConnectionService(Context context) {

		try {
			USDKTcpService tcpService = (USDKTcpService) USDKCallClient.getUSDKService(USDKCallClient.USDKTCPSERVICE);
			boolean isTcpConnection = tcpService.isConnecting();
			Logger.info(USDKCallClient.TAG_USDK, "re启动服务 isTcpConnection=" + isTcpConnection);
			if(isTcpConnection){
				tcpService.closeTcpConnect();
			}
		} catch (Exception e) {
			Logger.info(USDKCallClient.TAG_USDK, "e=" + e.getMessage());
		}
		
		// The start is in its own try block, so a failure while looking up or closing the TCP
		// service still lets the start intent go out.
		try{
			Intent serviceIntent = new Intent();
			serviceIntent.setAction("action.com.yx.callsdk.connectservice");
			serviceIntent.setPackage(context.getPackageName());
			context.startService(serviceIntent);
		}catch (Exception e) {
			Logger.info(USDKCallClient.TAG_USDK, "re启动服务异常 e=" + e.getMessage());
		}
	}
}
