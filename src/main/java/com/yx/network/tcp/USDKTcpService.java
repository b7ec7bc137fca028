package com.yx.network.tcp;

import android.content.Context;

import com.yx.common.interfaces.USDKCallBack;

/**
 * Client side of the TCP service, which runs in a bound service.
 */
public interface USDKTcpService {
	
	/**
	 * 自动建立Tcp服务
	 * @param context
	 * @param ssid
	 * @param account
	 * @param callBack
	 */
	 void autoConnectTcpService(Context context,String ssid,String account,USDKCallBack callBack);
	 /**
	  * 
	  * @Title: discardTcpService
	  * @Description: 解绑Tcp服务
	  */
	 void discardTcpService();
	 /**
	  * 
	  * @Title: reconnectTcp
	  * @Description: 重连Tcp服务
	  */
	 void reconnectTcp();
	 /**
	  * 
	  * @Title: isConnecting
	  * @Description: 是否连接tcp
	  * @return boolean
	  */
	 boolean isConnecting();
	 
	 /**
	  * 
	  * @Title: closeTcpConnect
	  * @Description: 断开tcp 连接
	  */
	 void closeTcpConnect();

	/**
	 *
	 * @Title: receiverMessage
	 * @Description: 接收消息
	 * @param includePing
	 */
	 void receiverMessage(boolean includePing);
	
}
