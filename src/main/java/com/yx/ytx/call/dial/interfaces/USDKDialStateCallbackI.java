package com.yx.ytx.call.dial.interfaces;

/**
 * Callback for default dialing; onSystemCall has no counterpart in USDKOnDialStateListener.
 */
public interface USDKDialStateCallbackI extends USDKDialCallback{
	/**
	 * Code passed to onHangUp when the call ends because the talk time limit was reached.
	 */
	int CODE_HANDUP_MAXTALK = 10502;
	/**
	 * 正在连接
	 * @param code 状态码
	 * @param msg 状态描述
	 */
	void onConnecting(int code, String msg);
	
	/**
	 * 返铃
	 * @param code 状态码
	 * @param msg 状态描述
	 */
	void onRing(int code, String msg);
	
	/**
	 * 通话中  
	 * @param code 状态码
	 * @param msg 状态描述
	 */
	void onTalking(int code, String msg);
	
	/**
	 * 已挂断
	 * @param code 状态码 10502 代表通话时间已到 
	 * @param msg 状态描述
	 */
	void onHangUp(int code, String msg);
	
	/**
	 * 系统来电
	 * @param code 状态码
	 * @param msg 状态描述
	 */
	void onSystemCall(int code, String msg);
}
