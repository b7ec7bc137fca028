/*
 * Wraps the JSON object of packet header fields named by the KEY_ constants. It turns that JSON
 * into wire bytes with UGoManager's header encoder. The typed getters return a default or sentinel
 * value and log instead of throwing on a read that fails. pack and the get* helpers split a 64-bit
 * value into sn, type, op and uid fields.
 */
package com.yx.pack;

import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PackHeader {
    public static final String KEY_SN = "sn";
    public static final String KEY_TYPE = "type";
    public static final String KEY_OP = "op";
    public static final String KEY_FSID = "fsid";
    public static final String KEY_FUID = "fuid";
    public static final String KEY_FPV = "fpv";
    public static final String KEY_FCSID = "fcsid";
    public static final String KEY_FCONNTP = "fconntp";
    public static final String KEY_TSTP = "tstp";
    public static final String KEY_TSID = "tsid";
    public static final String KEY_TUID = "tuid";
    public static final String KEY_TPV = "tpv";
    public static final String KEY_ACK = "ack";
    public static final String KEY_ENC = "enc";
    public static final String KEY_DSID = "dsid";
    public static final String KEY_CPSTP = "cpstp";
    public static final String KEY_TIME = "time";
    public static final String KEY_MTP = "mtp";
    public static final String KEY_RESEND = "resend";
    public static final String KEY_BSID = "bsid";
    public static final String KEY_SUBOP = "subop";
    private static final String TAG = USDKCallClient.TAG_USDK;
    /**
     * This starts as null; DataPack's constructor assigns an empty JSONObject, and every accessor
     * reads this field directly.
     */
    public JSONObject json = null;

    public byte[] toBytes() {
        try {
            String text = json.toString();
            UGoAPIParam.ImPbPara imPbPara = new UGoAPIParam.ImPbPara();
            // The encoder writes its output into imPbPara.pb_buf. Any exception is logged and the
            // method returns null, which getHeaderLength reports as length 0.
            UGoManager.getInstance().pub_UgoImHeaderEncode(text, imPbPara);
            return imPbPara.pb_buf;
        } catch (Exception e) {
            Logger.error(TAG, "toBson错误 e=" + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Layout: sn in bits 48-63, type in 40-47, op in 32-39, uid in 0-31. Each field is masked to
     * its width, so a negative value does not spill into the fields above it.
     */
    public long pack(short sn, byte type, byte op, int uid) {
        // For example, pack(1, 2, 3, 5) gives 0x0001020300000005, because & binds tighter than |
        // here.
        return ((long) sn & 0xFFFF) << 48 | ((long) type & 0xFF) << 40 | ((long) op & 0xFF) << 32 | uid & 0xFFFFFFFFL;
    }

    public Short getSn(long v) {
        // The cast to short restores the sign, so a packed sn of -1 (0xFFFF) reads back as -1,
        // returned as a boxed Short.
        return (short) ((v >> 48) & 0xFFFF);
    }

    public byte getType(long v) {
        return (byte) ((v >> 40) & 0xFF);
    }

    public byte getOp(long v) {
        return (byte) ((v >> 32) & 0xFF);
    }

    public int getLowInt(long v) {
        // The (int) cast keeps the low 32 bits, which is the uid that pack stored.
        return (int) (v & 0xFFFFFFFF);
    }


    public void putExtra(String key, Object object) {
        try {
            json.put(key, object);
        } catch (Exception e) {
            Logger.error(TAG, "putExtra错误 e=" + e.getLocalizedMessage());
        }
    }

    public int getIntOrDefault(String key, int defaultValue) {
        try {
            // An absent key and a value that cannot be read as an int both return defaultValue;
            // only the second case is logged.
            if (!json.has(key)) return defaultValue;
            return json.getInt(key);
        } catch (Exception e) {
            Logger.error(TAG, "getIntExtra错误 e=" + e.getLocalizedMessage());
        }
        return defaultValue;
    }

    public int getInt(String key) {
        try {
            // An absent key gives 0 but an unreadable value gives -1, so 0 cannot tell an absent
            // key from a stored 0.
            if (!json.has(key)) return 0;
            return json.getInt(key);
        } catch (Exception e) {
            Logger.error(TAG, "getIntExtra错误 e=" + e.getLocalizedMessage());
        }
        return -1;
    }

    public long getLongOrDefault(String key, long defaultValue) {
        try {
            if (!json.has(key)) return defaultValue;
            return json.getLong(key);
        } catch (JSONException e) {
            Logger.error(TAG, "getLongExtra defaultValue错误 e=" + e.getLocalizedMessage());
        }
        return defaultValue;
    }

    /**
     * A value that cannot be read as a long, like an absent key, returns -1.
     */
    public long getLong(String key) {
        try {
            if (!json.has(key)) return -1L;
            return json.getLong(key);
        } catch (Exception e) {
            Logger.error(TAG, "getLongExtra 错误 e=" + e.getLocalizedMessage());
        }
        return -1L;
    }

    public String getString(String key) {
        try {
            if (!json.has(key)) return "";
            return json.getString(key);
        } catch (JSONException e) {
            Logger.error(TAG, "getStringExtra 错误 e=" + e.getLocalizedMessage());
        }
        return "";
    }


}
