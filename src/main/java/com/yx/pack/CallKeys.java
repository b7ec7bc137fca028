/*
 * Holds the JSON field names of a call message; CallMessage.parse reads these keys to fill its
 * fields.
 */
package com.yx.pack;

public class CallKeys {
    public static final String KEY_MSG_TYPE = "msgtype";
    public static final String KEY_CALL_ID = "callid";
    public static final String KEY_CALLER_UID = "calleruid";
    public static final String KEY_CALLER_PHONE = "callerphone";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_VPS_ID = "vpsid";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_PIC = "pic";
    public static final String KEY_VIP = "vip";
    public static final String KEY_AC = "ac";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_TIME = "time";
}
