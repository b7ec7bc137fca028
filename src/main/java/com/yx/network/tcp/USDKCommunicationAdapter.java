/*
 * Serves the binder interface through which clients reach the TCP connection held by
 * USDKCoreService. Connection queries and commands go to the core service, and return false or do
 * nothing once disService() has cleared it. Sends go straight to the TcpManager singleton.
 * Incoming packets are queued by receiveMessage, announced by broadcast, and pulled one at a time
 * through getYxMessage.
 */
package com.yx.network.tcp;

import android.content.Intent;
import android.os.RemoteException;

import com.yx.service.USDKCoreService;
import com.yx.ytx.call.client.USDKCallClient;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.Queue;

/**
 * 
 * @ClassName: USDKCommunicationAdapter
 * @Description:Tcp通信适配器
 */
public class USDKCommunicationAdapter extends USDKCommunication.Stub {

	/**
	 * Binder calls can run on several binder threads at once, so pending messages sit in a
	 * concurrent queue.
	 */
	private Queue<USDKYxMessage> lists = new ConcurrentLinkedQueue<USDKYxMessage>();
	private USDKCoreService mCoreService;

	public USDKCommunicationAdapter(USDKCoreService service) {
		this.mCoreService = service;
	}

	@Override
	public boolean isTCPConnection() throws RemoteException {
		if (mCoreService == null) {
			return false;
		}
		return mCoreService.isConnection();
	}

	@Override
	public void reTcpConnection() throws RemoteException {
		if (mCoreService == null) {
			return;
		}
		mCoreService.reConnection();
	}

	@Override
	public void disTCPconnect() throws RemoteException {
		if (mCoreService == null) {
			return;
		}
		mCoreService.disConnect();
	}

	@Override
	public int sendPack(byte[] headbyte, byte[] bodybyte, int headLength,
			int bodyLength) throws RemoteException {
		USDKYxMessage yxMessage = new USDKYxMessage(headbyte, bodybyte,
				headLength, bodyLength);
		return TcpManager.getInstance().sendPacket(yxMessage);
	}

	@Override
	public void setAc(String ssid, String account) throws RemoteException {
		if (mCoreService == null) {
			return;
		}
		mCoreService.setAc(ssid, account);
	}

	@Override
	public USDKYxMessage getYxMessage(boolean includePing) throws RemoteException {
		USDKYxMessage yxMessage = lists.poll();
		if (yxMessage == null) {
			return yxMessage;
		}
		if (yxMessage.getPacketType() == USDKCallClient.SOCKET_CALL && (!includePing)) {
			if (yxMessage.getReceive() < 15) {
				lists.add(yxMessage);
			}
			return null;
		}
		return yxMessage;
	}

	@Override
	public boolean getTcpLogin() throws RemoteException {
		return false;
	}

	@Override
	public void exit() throws RemoteException {
		// Ends the whole process hosting this binder, not just the connection.
		System.exit(0);
	}

	@Override
	public String getCs() throws RemoteException {
		return null;
	}

	@Override
	public void sendPingPack() throws RemoteException {
		TcpManager.getInstance().sendHeartbeat();
	}

	@Override
	public long getPingTime() throws RemoteException {
		return TcpManager.getInstance().getPingLatency();
	}

	/**
	 * Broadcasts through mCoreService, so it needs the service still set. Receivers learn only
	 * that something arrived and must pull it with getYxMessage.
	 */
	public void receiveMessage(USDKYxMessage message) {
		lists.add(message);
		Intent broadcastIntent = new Intent(
				"action.com.yx.callsdk.tcp.new.message");
		mCoreService.sendBroadcast(broadcastIntent);
	}

	/**
	 * Drops the service reference, so later connection calls become no-ops instead of reaching the
	 * service.
	 */
	public void disService() {
		mCoreService = null;
	}

}
