/*
 * Defines the failure callback shared by the dial callbacks, together with paired numeric codes
 * and message strings for onFail. Codes 1 and 2 cover SDK init and login. Codes 101 to 113 cover
 * parameter, network, token and permission problems. Codes 900 and 901 cover the dialback service,
 * and 999 is the catch-all.
 */
package com.yx.ytx.call.dial.interfaces;

public interface USDKDialCallback {
	int CODE_ONFAIL_INITSDK_ERROR = 1;
	String CODE_ONFAIL_INITSDK_ERROR_MSG = "have not init usdk";
	
	int CODE_ONFAIL_NOTLOGINUSDK_ERROR = 2;
	String CODE_ONFAIL_NOTLOGINUSDK_ERROR_MSG = "have not login usdk";
	
	int CODE_ONFAIL_PARAM_ERROR = 101;
	String CODE_ONFAIL_PARAM_ERROR_MSG = "context or param is null";
	int CODE_ONFAIL_CALLEDPHONE_ERROR = 102;
	String CODE_ONFAIL_CALLEDPHONE_ERROR_MSG = "calledPhone is error";
	int CODE_ONFAIL_CALLTYPE_ERROR = 103;
	String CODE_ONFAIL_CALLTYPE_ERROR_MSG = "calltype error";
	int CODE_ONFAIL_LIMITTALKTIME_ERROR = 104;
	/**
	 * The limit must lie between 1 and 0x7FFF (32767), which matches the Short.MAX_VALUE default
	 * in USDKDialParamI.
	 */
	String CODE_ONFAIL_LIMITTALKTIME_ERROR_MSG = "limitTalkTime error value must （1 - 0x7FFF）";
	int CODE_ONFAIL_NET_ERROR = 105;
	String CODE_ONFAIL_NET_ERROR_MSG = "network error";
	int CODE_ONFAIL_TOKEN_ERROR = 106;
	String CODE_ONFAIL_TOKEN_ERROR_MSG = "token is inwaild";
	int CODE_ONFAIL_TOKENIDENT_ERROR = 107;
	String CODE_ONFAIL_TOKENIDENT_ERROR_MSG = "ident token is inwaild";
	int CODE_ONFAIL_CALLBACKPERMISSION_ERROR = 108;
	String CODE_ONFAIL_CALLBACKPERMISSION_ERROR_MSG = "have not callback permission";
	int CODE_UNKOWN_OUTCALLMODE_ERROR = 109;
	String CODE_UNKOWN_OUTCALLMODE_ERROR_MSG = "unkown outcall mode error";
	int CODE_ONFAIL_PERMISSION_RECORD_ERROR = 110;
	String CODE_ONFAIL_PERMISSION_RECORD_ERROR_MSG = "have not RECORD_AUDIO permission";
	int CODE_ONFAIL_DIALCUSTOMIZED_CONFLICT_ERROR = 111;
	String CODE_ONFAIL_DIALCUSTOMIZED_CONFLICT_ERROR_MSG = "dial customized type conflict";
	int CODE_ONFAIL_DIALCUSTOMIZED_PERIMISSON_ERROR = 112;
	String CODE_ONFAIL_DIALCUSTOMIZED_PERIMISSON_ERROR_MSG = "have not dial customized peimission";
	int CODE_ONFAIL_DISTCPCONNECT_ERROR = 113;
	String CODE_ONFAIL_DISTCPCONNECT_ERROR_MSG = "tcp disconnect";
	
	// 回呼服务
	int CODE_ONFAIL_DIALBACK_NET_ERROR = 900;
	String CODE_ONFAIL_DIALBACK_NET_ERROR_MSG = "dialback net reuqest exception";
	int CODE_ONFAIL_DIALBACK_REQUEST_ERROR = 901;
	String CODE_ONFAIL_DIALBACK_REQUEST_ERROR_MSG = "";
	
	int CODE_ONFAIL_OTHER_ERROR = 999;
	String CODE_ONFAIL_OTHER_ERROR_MSG = "unknow error";
	
	/**
	 * The dialback, customized and default dial callback interfaces extend this one, so they
	 * inherit this method and every code constant.
	 */
	void onFail(int code, String msg);
}
