package com.yx.ytx.call.dial.interfaces;

import com.yx.ytx.call.dial.USDKOnDialStateListenerParam;

/**
 * USDKDialServiceImpl calls these for event types 4118 connecting, 4119 ring, 4120 talking, 4121
 * hang up and 4122 other.
 */
public interface USDKOnDialStateListener {

	/**
	 * 通话连接中
	 * @param stateListenerParam
	 */
	public void onConnectingListener(USDKOnDialStateListenerParam stateListenerParam);
	
	/**
	 * 返铃
	 * @param stateListenerParam
	 */
	public void onRingListener(USDKOnDialStateListenerParam stateListenerParam);
	
	/**
	 * 已挂断
	 * @param stateListenerParam
	 */
	public void onHangUpListener(USDKOnDialStateListenerParam stateListenerParam);
	
	/**
	 * 通话过程中
	 * @param stateListenerParam
	 */
	public void onTalkingListener(USDKOnDialStateListenerParam stateListenerParam);
	
	/**
	 * 其他相关事件告知
	 * @param stateListenerParam
	 */
	public void onStateListener(USDKOnDialStateListenerParam stateListenerParam);
}
