/*
 * Peer uid and phone number passed with a customized incoming-call notification.
 */
package com.yx.ytx.call.dial;

public class USDKOnIncomingCustomizedParam {
	/**
	 * 对端uid
	 */
	public String fUid;
	/**
	 * 对端号码
	 */
	public String fPhone;
}
