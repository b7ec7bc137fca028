/*
 * Hosts the SDK's communication adapter in a foreground service. onCreate builds a
 * USDKCommunicationAdapter around this service, publishes it in a static field and returns it from
 * onBind, then promotes the service to foreground. setAc starts a login on a background thread. It
 * either reuses the CS addresses already held in TcpManager or fetches them over HTTP, stores them
 * and connects. Most failure branches report a reason string through UserSession.onLoginFailed.
 * disConnect, isConnection and reConnection forward to the TcpManager singleton.
 */
package com.yx.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.yx.common.account.ThreadPoolManager;
import com.yx.common.account.UserSession;
import com.yx.common.net.bean.result.ResultGetCSAddrBean;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.net.usdk.UsdkHttp;
import com.yx.network.http.USDKCsAddressUtil;
import com.yx.network.tcp.USDKCommunicationAdapter;
import com.yx.network.tcp.TcpManager;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.utils.ResourceUtils;
import com.yx.ytx.call.client.USDKCallClient;

import org.webrtc.voiceengine.AudioDeviceUtil;

/**
 * USDK 核心服务
 */
public class USDKCoreService extends Service {
	
	/**
	 * 服务常量开始
	 */
	public static String START_ACTION = "action.com.yx.callsdk.coreservice";
	
	/**
	 * 适配器
	 */
	public static USDKCommunicationAdapter mAdapter;
	
	/**
	 * maincontext
	 */
	private Context mContext;

	@Override
	public IBinder onBind(Intent intent) {
		// Clients that bind get the same object held in the public static mAdapter.
		return mAdapter;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Kept so that the runnable and HTTP callback in setAc use the service as their context.
		mContext = this;
		// Each onCreate replaces the static adapter, so the field always holds the one from the
		// most recently created instance.
		mAdapter = new USDKCommunicationAdapter(USDKCoreService.this);
		setForeground();
	}
	
	@Override
	public void onDestroy() {
		// The static field still refers to this adapter after disService.
		mAdapter.disService();
		super.onDestroy();
	}
	
	/**
	 * 设置为常驻服务
	 */
	private void setForeground() {
		// Builds a notification with the SDK's small icon and no text and starts foreground with
		// its own id, to keep the service resident.
		Notification notification = new Notification(ResourceUtils.getDrawableId(this, "uxin_call_sdk_in_call_iv_head_default"),
				null, System.currentTimeMillis());
		// FLAG_NO_CLEAR keeps the notification from being removed by a clear-all.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		// The id 0x3000 is nonzero, as startForeground requires.
		startForeground(0x3000, notification);
	}
	
	/**
	 * 断开连接
	 */
	public synchronized void disConnect() {
		// Synchronized on the service, the same lock as setAc; that lock covers only the queuing
		// step of setAc, not its background connect.
		TcpManager.getInstance().resetConnection(this);
	}
	
	/**
	 * TCP连接是否连接成功
	 *
	 * @return boolean TCP连接是否连接成功
	 */
	public boolean isConnection() {
		// Reads TcpManager state directly, without the service lock.
		return TcpManager.getInstance().isConnected();
	}

	
	/**
	 * 设置AC
	 *
	 * @param ac  AC
	 */
	public synchronized void setAc(final String ac, final String uid) {

		Logger.info(USDKCallClient.TAG_USDK, "\u8bbe\u7f6eAC ac="+ac + "  uid=" + uid);
		// TextUtils.isEmpty also treats null as empty, so a null or blank ac fails at once and
		// nothing is queued; uid is only logged.
		if (TextUtils.isEmpty(ac)) {
			UserSession.getInstance().onLoginFailed("ac is null");
			return;
		}

		// Network and socket work runs on the single-thread pool, off the caller's thread.
		ThreadPoolManager.executeSingle(new Runnable() {
			@Override
			public void run() {
				// 已保存CS地址时直接用其连接
				if (TcpManager.imServerAddresses.size() > 0) {
					Logger.info(USDKCallClient.TAG_USDK, "\u590d\u7528\u4e4b\u524d\u7684CS\u5730\u5740");
					// connect returns false when the socket cannot be set up, and that is reported
					// as a login failure.
					boolean tcpConnected = TcpManager.getInstance().connect(mContext);
					if (!tcpConnected) {
						UserSession.getInstance().onLoginFailed("tcpConnection = " + tcpConnected);
					}
				} else {
					// 先通过http请求拿到cs地址的list，再用这个地址list进行socket连接
					UsdkHttp.getInstance().fetchAddr(mContext, new IUSDKHttpCallback() {
						@Override
						public void onSuccess(Object result) {
							if (result == null) {
								UserSession.getInstance().onLoginFailed("result is null ");
								return;
							}
							// The HTTP result is taken as a JSON string; a parse that yields null
							// is reported as a failure.
							ResultGetCSAddrBean resultGetCSAddrBean = ResultGetCSAddrBean.getBeanResultGetCSAddrFromJson((String) result);
							if (resultGetCSAddrBean == null) {
								UserSession.getInstance().onLoginFailed("resultGetCSAddrBean is null ");
								return;
							}
							// The CS config is applied before isSuccess is checked, so it takes
							// effect even when the response reports failure.
							USDKCsAddressUtil.applyCsConfig(mContext, resultGetCSAddrBean);
							if (resultGetCSAddrBean.isSuccess()) {
								if (resultGetCSAddrBean.cs_result != null && resultGetCSAddrBean.cs_result.data != null) {
									// An empty address list leaves the saved addresses untouched
									// and reports the login as failed.
									if (resultGetCSAddrBean.cs_result.data.csaddr.size() > 0) {
										// The saved list is cleared and then refilled, so it is
										// replaced rather than merged. With three addresses it
										// ends at size 3, and later setAc calls take the reuse
										// branch without HTTP.
										TcpManager.imServerAddresses.clear();
										TcpManager.imServerAddresses.addAll(resultGetCSAddrBean.cs_result.data.csaddr);
										boolean tcpConnected = TcpManager.getInstance().connect(mContext);
										if (!tcpConnected) {
											UserSession.getInstance().onLoginFailed("tcpConnection = " + tcpConnected);
										}

                                        // 每次获取到CS地址后都探算一次
                                        AudioDeviceUtil.getInstance().setAudioDeviceParam(mContext);
                                        // Audio probing runs whether or not the connect succeeded.
                                        AudioDeviceUtil.getInstance().getAudioParam(mContext);
									} else {
										UserSession.getInstance().onLoginFailed("csaddr is empty");
									}
								}
							} else {
								UserSession.getInstance().onLoginFailed("resultGetCSAddrBean.isSuccess() = false");
							}
						}

						@Override
						public void onFailed(Object result) {
							Logger.info(USDKCallClient.TAG_USDK, "getCsAddressResult--onFailed--result=" + result);
							// An HTTP failure is logged with its result and then reported as a
							// login failure.
							UserSession.getInstance().onLoginFailed("getCsAddressResult faild");
						}
					});
				}
			}
		});
	}
	
	/**
	 * 重新连接服务
	 */
	public void reConnection() {
		// Delegates to TcpManager's asynchronous reconnect and returns at once, without taking the
		// service lock.
		TcpManager.getInstance().reconnectAsync(this);
	}
}
