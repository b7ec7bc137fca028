/*
 * Single-method listener told the peer's uid and phone when a customized incoming call arrives.
 */
package com.yx.ytx.call.dial.interfaces;

import com.yx.ytx.call.dial.USDKOnIncomingCustomizedParam;

public interface USDKOnDialEventCustomiedListener {

	/**
	 * 自定义接入 呼入事件通知
	 * @param onIncomingCustomizedParam
	 */
	public void onIncomingListener(USDKOnIncomingCustomizedParam onIncomingCustomizedParam);
}
