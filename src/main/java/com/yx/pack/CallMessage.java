/*
 * Turns a call message JSON string into a new CallMessage. Each CallKeys field is copied only when
 * the key is present, so an absent key leaves its default: an empty string, or 0 for vpsId.
 * msgType, callerUid, callerPhone, nickname, pic, vip and location are fields inherited from
 * BaseMessage.
 */
package com.yx.pack;

import org.json.JSONException;
import org.json.JSONObject;

public class CallMessage extends BaseMessage {
    public String callId = "";
    public String ac = "";
    public int vpsId = 0;
    public String phone = "";

    @Override
    public Object parse(String messageJson) throws JSONException {
        // The result is a fresh instance, and the object parse is called on is left unchanged, so
        // any instance can serve as a factory.
        CallMessage basics = new CallMessage();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(messageJson);
        } catch (JSONException e) {
            // Malformed JSON yields null instead of an exception. A key that is present with a
            // value of the wrong type still throws JSONException out of parse, for example
            // "vpsid":"abc".
            return null;
        }
        if (jsonObject.has(CallKeys.KEY_MSG_TYPE)) {
            basics.msgType = jsonObject.getInt(CallKeys.KEY_MSG_TYPE);
        }
        if (jsonObject.has(CallKeys.KEY_CALL_ID)) {
            basics.callId = jsonObject.getString(CallKeys.KEY_CALL_ID);
        }

        if (jsonObject.has(CallKeys.KEY_CALLER_UID)) {
            basics.callerUid = jsonObject.getString(CallKeys.KEY_CALLER_UID);
        }

        if (jsonObject.has(CallKeys.KEY_CALLER_PHONE)) {
            basics.callerPhone = jsonObject.getString(CallKeys.KEY_CALLER_PHONE);
        }

        if (jsonObject.has(CallKeys.KEY_PHONE)) {
            basics.phone = jsonObject.getString(CallKeys.KEY_PHONE);
        }
        if (jsonObject.has(CallKeys.KEY_VPS_ID)) {
            basics.vpsId = jsonObject.getInt(CallKeys.KEY_VPS_ID);
        }

        if (jsonObject.has(CallKeys.KEY_NICKNAME)) {
            basics.nickname = jsonObject.getString(CallKeys.KEY_NICKNAME);
        }

        if (jsonObject.has(CallKeys.KEY_PIC)) {
            basics.pic = jsonObject.getString(CallKeys.KEY_PIC);
        }

        if (jsonObject.has(CallKeys.KEY_VIP)) {
            basics.vip = jsonObject.getInt(CallKeys.KEY_VIP);
        }

        if (jsonObject.has(CallKeys.KEY_AC)) {
            basics.ac = jsonObject.getString(CallKeys.KEY_AC);
        }

        if (jsonObject.has(CallKeys.KEY_LOCATION)) {
            basics.location = jsonObject.getString(CallKeys.KEY_LOCATION);
        }
        return basics;
    }

}
