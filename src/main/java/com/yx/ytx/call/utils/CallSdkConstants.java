/*
 * Collects the class names and intent action strings the SDK uses to reach its core and connection
 * services and to announce a TCP login success, along with a debug switch.
 */
package com.yx.ytx.call.utils;

public class CallSdkConstants {

    public static final String CONNECTION_SERVICE_CLASS = "com.yx.service.USDKConnectionSevice";
    public static final String CORE_SERVICE_CLASS = "com.yx.service.USDKCoreService";

    /**核心服务Action*/
    public static final String CORE_SERVICE_ACTION = "action.com.yx.callsdk.coreservice";
    
    public static final String TCP_LOGIN_SUCCESS_ACTION = "action.com.yx.callsdk.tcp.login.success";
    /**连接服务Action*/
    public static final String CONNECT_SERVICE_ACTION ="action.com.yx.callsdk.connectservice";

    //调试开关
    public static final boolean DEBUG_ENABLED = false;
}
