/*
 * Static debugging helpers that wrap SDK logging, permission requests, account registration, CRM
 * queries, TCP state and control, stored session values and the network type. It also drives a
 * repeating test alarm. startTestBrocast sets a one-shot wake-up alarm one ping interval ahead
 * that broadcasts to USDKTestReceiver, which arms it again. closeTestBrocast cancels the alarm by
 * building a matching PendingIntent.
 */
package com.yx.test;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.yx.common.account.UserSession;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.net.usdk.UsdkHttp;
import com.yx.network.tcp.USDKTcpService;
import com.yx.network.tcp.TcpManager;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.prefs.PrefsManager;
import com.yx.ytx.call.utils.NetworkUtils;
import com.yx.ytx.call.utils.PermissionUtils;

import java.util.Date;

public class USDKTest {

	/**
	 * Request code shared by start and close, so both build the same PendingIntent.
	 */
	public static final int TESTHEARTBEAT_ID = 51001;

	/**
	 * USDK 调试日志api
	 */
	public static void  LogInfo(String TAG, String message){
		Logger.info(TAG, message);
	}
	
	/**
	 * USDK 请求运行时权限api
	 */
	public static void  requestPermission(Activity activity, String permission, int requestCode){
		PermissionUtils.requestPermission(activity, permission, requestCode);
	}
	
	/**
	 * USDK 长时间离线 通知更新token api
	 */
	public static void  updateToken(Context context){
		TcpManager.getInstance().onAuthExpired(context, 12);
	}
	
	/**
	 *  USDK 注册  getToken
	 */
	public static void  getToken(Context context , String phone, String accountId, IUSDKHttpCallback callback){
		UsdkHttp.getInstance().registerAccount(context, phone, accountId, callback);
	}
	
	/**
	 *  USDK 注册  CRM
	 */
	public static void  getCRM(Context context , String id, IUSDKHttpCallback callback){
		UsdkHttp.queryCrm(context, id, callback);
	}
	
	/**
	 *  USDK TCP isConnection
	 */
	public static boolean  isConnection(){
		// Reports isConnecting from the TCP service, not TcpManager.isConnected.
		return ((USDKTcpService)(USDKCallClient.getUSDKService(USDKCallClient.USDKTCPSERVICE))).isConnecting();
	}
	
	/**
	 *  USDK 断开tcp连接
	 */
	public static void  disTCPconnect(){
		((USDKTcpService)(USDKCallClient.getUSDKService(USDKCallClient.USDKTCPSERVICE))).closeTcpConnect();
	}
	
	/**
	 *  USDK 重连TCP连接
	 */
	public static void  reconnectTcp(){
		((USDKTcpService)(USDKCallClient.getUSDKService(USDKCallClient.USDKTCPSERVICE))).reconnectTcp();
	}
	
	/**
	 *  USDK 获取本人通话号码
	 */
	public static String  getCallerPhone(Context context){
		return UserSession.getInstance().getCallerPhone(context);
	}
	
	/**
	 *  USDK 获取accountid
	 */
	public static String  getSPToken(Context context){
		// Reads key "accountid" from prefs file "accountid" and gives an empty string when it is
		// absent.
		return (String) PrefsManager.load(context, "accountid", "accountid", "");
	}
	
	/**
	 *  USDK 获取当前的网络类型
	 */
	public static int  getNetType(Context context){
		return NetworkUtils.getNetworkType2(context);
	}

	/**
	 *  USDK 获取当前连接的csServer地址
	 */
	public static String getCSConnectAddr() {
		return TcpManager.getInstance().getConnectionInfo();
	}

	public static void startTestBrocast(Context context){
		Intent intent =new Intent(context, USDKTestReceiver.class);
		// FLAG_UPDATE_CURRENT reuses the PendingIntent for this id and intent, so arming again
		// replaces the pending alarm rather than adding one.
		PendingIntent pintent=PendingIntent.getBroadcast(context, TESTHEARTBEAT_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Wall-clock milliseconds plus the ping interval. An interval of 60000 fires about one
		// minute later.
		long triggerAtTime = new Date().getTime() + TcpManager.getInstance().getPingInterval();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// set fires once; the repeat comes from USDKTestReceiver calling startTestBrocast again.
		alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pintent);
	}

	public static void closeTestBrocast(Context context){
		Intent intent =new Intent(context, USDKTestReceiver.class);
		// cancel matches only if the intent and request code equal those used in startTestBrocast.
		PendingIntent pintent=PendingIntent.getBroadcast(context, TESTHEARTBEAT_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pintent);
	}
}
