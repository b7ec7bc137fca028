package com.yx.network.tcp;

import com.yx.network.tcp.USDKYxMessage;

interface USDKCommunication {
	boolean isTCPConnection();
	void reTcpConnection();
	void disTCPconnect();
	int sendPack(in byte[] headbyte, in byte[] bodybyte, int headLength, int bodyLength);
	void setAc(String ssid, String account);
	USDKYxMessage getYxMessage(boolean includePing);
	boolean getTcpLogin();
	void exit();
	String getCs();
	void sendPingPack();
	long getPingTime();
}
