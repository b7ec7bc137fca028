/*
 * Models an outgoing socket packet made of a JSON header (PackHeader) and body text that
 * subclasses supply through getText. create is the factory: only the internal socket type with the
 * login-status op builds a pack, a LoginRequest, and every other pair returns null. Header bytes
 * come from PackHeader.toBytes. Body bytes are the text encoded with the header's enc value.
 */
package com.yx.pack;

import android.content.Context;
import android.text.TextUtils;

import com.yx.analytics.report.LoginRequest;
import com.yx.common.codec.CodecUtils;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import org.json.JSONObject;

public abstract class DataPack {

    private static final String TAG = "USDKDataPack";
    public PackHeader header;
    /**
     * This is false for packs built here; RawDataPack sets it to true in its constructor.
     */
    public boolean enabled = false;

    protected DataPack() {
        header = new PackHeader();
        header.json = new JSONObject();
    }

    public static DataPack create(Context context, int type, int operType, String uid) {
        DataPack pack = null;
        switch (type) {
            case USDKCallClient.SOCKET_INTERNAL_TYPE:
                switch (operType) {
                    case USDKCallClient.SOCKET_LOGIN_STATUS_OP:
                        Logger.info(TAG, "create--login--data--pack");
                        pack = new LoginRequest(context, uid);
                        break;
                }
                break;
        }
        if (pack != null) {
            // A sequence number is drawn only when a pack was built, so an unsupported type or op
            // uses none.
            Integer sn = nextSn();
            pack.header.putExtra(PackHeader.KEY_SN, sn);
            pack.header.putExtra(PackHeader.KEY_TYPE, type);
            pack.header.putExtra(PackHeader.KEY_OP, operType);
        }
        return pack;
    }

    public byte[] getHeaderBytes() {
        return header.toBytes();
    }

    public byte[] getEncryptedBody() {
        String text = getText();
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // If the header has no enc key, getInt returns 0 and that is the encoding type passed on;
        // an unreadable enc gives -1.
        return CodecUtils.encodeToBytes(header.getInt(PackHeader.KEY_ENC), text);
    }


    public int getHeaderLength() {
        // getHeaderBytes is called again for the length, so each call encodes the header again;
        // getBodyLength likewise encodes the body again.
        if (getHeaderBytes() != null) return getHeaderBytes().length;
        return 0;
    }

    public int getBodyLength() {
        if (getEncryptedBody() != null) return getEncryptedBody().length;
        return 0;
    }

    public abstract String getText();

    /**
     * Wraps once the counter passes 20000, so values run 0..20000 before repeating. Synchronized, so
     * concurrent callers each get their own number.
     */
    public static synchronized int nextSn() {
        if (USDKCallClient.SN > 20000) USDKCallClient.SN = 0;
        return USDKCallClient.SN++;
    }
}
