/*
 * Client side of the TCP service. It binds by action to USDKCoreService in the app's own package,
 * takes the USDKCommunication proxy when the binding connects, and forwards connection commands
 * through it. Remote calls are skipped while mCommunication is null, and their RemoteExceptions
 * are caught rather than thrown. On connect, the session's ssid and uid are pushed with setAc. If
 * the service goes away, the proxy is dropped and ConnectionServiceHelper is asked to start the
 * service again. receiverMessage drains messages queued in the service and dispatches them
 * locally.
 */
package com.yx.network.tcp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.yx.common.account.ConnectionServiceHelper;
import com.yx.common.account.UserSession;
import com.yx.common.interfaces.USDKCallBack;
import com.yx.service.USDKCoreService;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

/**
 * 
 * @ClassName: USDKTcpProxy
 * @Description:Tcp 接口调用
 */
public class USDKTcpProxy implements USDKTcpService {
	private static final String TAG = USDKCallClient.TAG_USDK;
	/**
	 * Null until onServiceConnected runs, and again after unbinding or a lost connection; the
	 * forwarding methods check it first.
	 */
	public USDKCommunication mCommunication;
	private Context context;
	/** Whether bindService succeeded and unbindService has not run since, with or without a binder. */
	private boolean bound;

	@Override
	public void discardTcpService() {
		unBindCorService();
	}

	/**
	 * 
	 * @Title: bindCorService
	 * @Description: 绑定CoreService服务
	 */
	private void bindCorService(Context context) {
		try {
			Logger.info(TAG, "开始绑定服务");
			this.context = context;
			Intent intent = new Intent();
			intent.setAction(USDKCoreService.START_ACTION);
			intent.setPackage(context.getPackageName());
			bound = context.bindService(intent, mCorService, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Logger.error(TAG, "开始绑定服务异常 e=" + e.getMessage());
		}
	}

	/**
	 * 
	 * @Title: unBindCorService
	 * @Description:解除绑定服务
	 */
	private void unBindCorService() {
		Logger.info(TAG, "解除绑定断开连接");
		boolean isConnected = this.isConnecting();
		Logger.info(TAG, "isConnection=" + isConnected);
		if (isConnected) {
			closeTcpConnect();
		}
		boolean hasBind = this.hasBind();
		Logger.info(TAG, "hasBind=" + hasBind);
		if (context != null && hasBind) {
			try {
				Logger.info(TAG, "unbindService");
				Intent intent = new Intent();
				intent.setAction(USDKCoreService.START_ACTION);
				intent.setPackage(context.getPackageName());
				context.unbindService(mCorService);
				bound = false;
				mCommunication = null;
			} catch (Exception e) {
				Logger.error(TAG, "unbindService异常 e=" + e.getMessage());
			}
		} else {
			Logger.info(TAG, "return");
		}

	}

	/**
	 * 
	 * @Title: hasBind
	 * @Description: 调用者是否绑定了coreService服务
	 * @return boolean
	 */
	private boolean hasBind() {
		return bound;
	}

	/**
	 * 
	 * @Description:服务绑定连接
	 */
	private ServiceConnection mCorService = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.info(TAG, "服务绑定连接");
			// asInterface returns the local object when the service runs in this process, and a
			// proxy otherwise.
			mCommunication = USDKCommunication.Stub.asInterface(service);
			try {
				// Credentials come from UserSession here, not from the arguments given to
				// autoConnectTcpService.
				String ssid = UserSession.getInstance().getSsid();
				String account = UserSession.getInstance().getUid();
				mCommunication.setAc(ssid, account);
			} catch (RemoteException e) {
				Logger.info(TAG, "服务绑定连接异常 e=" + e.getMessage());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Runs when the hosting process is lost, while the binding itself remains, so bound
			// stays true and Android reconnects when the service restarts. The stored context is
			// replaced with the session's, which the restart request and a later unbind then use.
			try {
				Logger.info(TAG, "服务绑定连接断开");
				closeTcpConnect();
				context = UserSession.getInstance().getContext();
				mCommunication = null;
				ConnectionServiceHelper.startConnectionService(context);
			} catch (Exception e) {
				Logger.info(TAG, "服务绑定连接断开异常 e=" + e.getMessage());
			}
		}
	};

	/**
	 * 
	 * @Title: setAc
	 * @Description: 给连接者设置注册码
	 * @param ssid
	 * @param account
	 */
	private void setAc(String ssid, String account) {
		if (mCommunication != null) {
			try {
				mCommunication.setAc(ssid, account);
			} catch (Exception e) {
				Logger.info(TAG, "远程服务设置AC异常 e=" + e.getMessage());
			}
		}
	}

	@Override
	public void reconnectTcp() {
		if (mCommunication != null) {
			try {
				mCommunication.reTcpConnection();
			} catch (Exception e) {
				Logger.info(TAG, "远程服务设置重连TCP异常 e=" + e.getMessage());
			}
		}
	}

	@Override
	public boolean isConnecting() {
		return this.isConnection();
	}

	/**
	 * 
	 * @Title: isConnection
	 * @Description: 是否连接
	 * @return boolean
	 */
	private boolean isConnection() {
		if (mCommunication != null) {
			try {
				return mCommunication.isTCPConnection();
			} catch (Exception e) {
				Logger.error(TAG, "e=" + e.getMessage());
			}
		}
		return false;
	}

	@Override
	public void closeTcpConnect() {
		if (mCommunication != null) {
			try {
				mCommunication.disTCPconnect();
			} catch (Exception e) {
				Logger.info(TAG, "远程服务设置断开TCP异常 e=" + e.getMessage());
			}
		}
	}

	@Override
	public void receiverMessage(boolean includePing) {
		synchronized (this) {
			boolean isLive = true;
			while (isLive) {
				try {
					if (mCommunication != null) {
						USDKYxMessage yxMessage = mCommunication
								.getYxMessage(includePing);
						if (null == yxMessage) {
							isLive = false;
							continue;
						}
						PacketProcessor processor = new PacketProcessor();
						processor.parseHeader(yxMessage.getHeadbyte());
						processor.onPacketReceived(yxMessage.getBodybyte());
						processor.dispatch(null);
						continue;
					} else {
						isLive = false;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					isLive = false;
				}
			}
		}

	}

	@Override
	public void autoConnectTcpService(Context mContext, String ssid,
			String account, USDKCallBack callBack) {

		try {
			// Both branches of isConnected act the same. A bound instance just sets the new ssid
			// and account, which does nothing if the binding has not connected yet. An unbound
			// instance binds, and later takes the session's credentials in onServiceConnected
			// instead of these arguments.
			boolean isConnected = this.isConnecting();
			boolean hasBind = this.hasBind();
			Logger.info(TAG, "will rebind isConnected=" + isConnected
					+ "  hasBind=" + hasBind);
			if (isConnected) {
				if (hasBind) {
					this.setAc(ssid, account);
				} else {
					this.bindCorService(mContext);
				}
			} else {
				if (hasBind) {
					this.setAc(ssid, account);
				} else {
					this.bindCorService(mContext);

				}
			}
		} catch (Exception e2) {
			Logger.info(TAG, "重新绑定coreService异常 e="
					+ e2.getLocalizedMessage());
		}
	}
}
