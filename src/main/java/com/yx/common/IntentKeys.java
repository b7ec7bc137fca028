/*
 * Names the string keys that the SDK uses for intent extras, bundle entries and one broadcast
 * action. These keys cover third-party login, outgoing and incoming calls, and the dial center.
 * Sender and receiver must use the same constant, because the key values are matched as exact
 * strings.
 */
package com.yx.common;

/**
 * 常量key值
 */
public class IntentKeys {
    /**
     * 第三方key
     */
    public static final String LOGIN_THIRD_KEY = "USDK_ACT_LOGIN_THIRD_KEY_KEY";
    /**
     * 第三方名称
     */
    public static final String LOGIN_THIRD_NAME = "USDK_ACT_LOGIN_THIRD_NAME_KEY";
    /**
     * 第三方应用id
     */
    public static final String LOGIN_THIRD_APPID = "USDK_ACT_LOGIN_THIRD_NAME_APPID";
    /**
     * 被叫手机号码
     */
    public static final String LOGIN_CALLED_PHONE = "USDK_ACT_LOGIN_CALLED_PHONE_KEY";
    /**
     * 主动呼叫
     */
    public static final String OUT_CALL_BUNDLE = "USDK_OUT_CALL_BUNDLE_KEY";
    /**
     * 主动呼叫手机号
     */
    public static final String OUT_CALL_PHONE_NO = "USDK_OUT_CALL_PHONE_NO_KEY";
    /**
     * 主动呼叫时被叫昵称
     */
    public static final String OUT_CALL_CALLED_NICKNAME = "USDK_ACT_OUT_CALL_KEY_CALLEDNICKNAME";
    /**
     * 被动接听
     */
    public static final String IN_CALL_BUNDLE = "USDK_IN_CALL_BUNDLE_KEY";
    /**
     * 被动接听手机号码
     */
    public static final String IN_CALL_PHONE_NO = "USDK_IN_CALL_PHONE_NO_KEY";

    /**
     * Extra key for the incoming call's uid, next to IN_CALL_PHONE_NO.
     */
    public static final String IN_CALL_UID = "USDK_IN_CALL_UID_ID_KEY";
    /**
     * 拨号中心连接成功
     */
    public static final String DIAL_CONNECTED_ACTION = "com.yx.dial.tcp.connected.to.dial";
    /**
     * 拨号中心呼入广播
     */
    public static final String DIAL_RECEIVER_BUNDLE = "USDK_DIAL_RECEIVER_BUNDLE_KEY";
    /**
     * These five keys name the fields of a dial-center incoming event: the call type, then the
     * number and uid of the caller and of the called party.
     */
    public static final String DIAL_RECEIVER_CALL_TYPE = "USDK_DIAL_RECEIVER_BUNDLE_CALLTYPE_KEY";
    public static final String DIAL_RECEIVER_CALLER_NO = "USDK_DIAL_RECEIVER_BUNDLE_CALLERNO_KEY";
    public static final String DIAL_RECEIVER_CALLER_UID = "USDK_DIAL_RECEIVER_BUNDLE_CALLERUID_KEY";
    public static final String DIAL_RECEIVER_CALLED_NO = "USDK_DIAL_RECEIVER_BUNDLE_CALLEDNO_KEY";
    public static final String DIAL_RECEIVER_CALLED_UID = "USDK_DIAL_RECEIVER_BUNDLE_CALLEDUID_KEY";
}
