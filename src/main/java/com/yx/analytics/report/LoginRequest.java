/*
 * Builds the TCP login packet. getText assembles a JSON login body from the stored session, the
 * given uid and details of the device. The DataPack base then turns that body into header bytes
 * and an encrypted body. When randcode has been set from a server challenge, it is added so that
 * the re-login answers that challenge.
 */
package com.yx.analytics.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.yx.common.account.UserSession;
import com.yx.pack.DataPack;
import com.yx.ytx.call.client.USDKCallClient;

import org.json.JSONObject;

/**
 * TCP登录包（type 0 / op 1）：包头为 getBodyBytes，登录信息为 getExtraBytes。
 */
public class LoginRequest extends DataPack {

    /** The server's challenge from an op-5 request; sent back with the re-login. */
    public String randcode;
    private final Context context;
    private final String uid;

    public LoginRequest(Context context, String uid) {
        this.context = context;
        this.uid = uid;
    }

    @Override
    public String getText() {
        try {
            UserSession session = UserSession.getInstance();
            JSONObject json = new JSONObject();
            json.put("ac", session.getSsid(context));
            // A null or empty uid falls back to the uid stored in the session.
            json.put("uid", TextUtils.isEmpty(uid) ? session.getUid(context) : uid);
            json.put("phone", session.getCallerPhone(context));
            if (!TextUtils.isEmpty(randcode)) {
                json.put("randcode", randcode);
            }
            json.put("pv", 4);
            json.put("version", USDKCallClient.UXIN_CALL_SDK_VERSION);
            json.put("brand", UserSession.getBrandCode(context));
            json.put("mobile", Build.BRAND + "+" + Build.MODEL);
            return json.toString();
        } catch (Exception e) {
            // Any JSON or session failure gives an empty body instead of an exception.
            return "";
        }
    }

    /**
     * Despite its name, this returns the packet header from the DataPack base, not the body.
     */
    public byte[] getBodyBytes() {
        return getHeaderBytes();
    }

    public byte[] getExtraBytes() {
        return getEncryptedBody();
    }
}
