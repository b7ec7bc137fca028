/*
 * Builds the bytes this message hands to the TCP layer. getPacketByte returns buildFullPacket's
 * result: a 4-byte big-endian type word holding 37, then a 4-byte header with the 16-bit body and
 * attachment lengths, then the body and attachment bytes of a LoginRequest made by
 * DataPack.create. buildClientInfo and buildPacket build another layout: a JSON description of
 * caller and device, encoded through UGoManager, behind an 8-byte header of type 35 and a 32-bit
 * length. In buildFullPacket, a caught exception or missing login bytes yield null, not a partial
 * array.
 */
package com.yx.network.tcp.packet;

import android.content.Context;
import android.os.Build;

import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.yx.analytics.report.LoginRequest;
import com.yx.common.account.UserSession;
import com.yx.network.tcp.USDKYxMessage;
import com.yx.pack.DataPack;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.utils.NetworkUtils;
import com.yx.ytx.call.utils.SystemUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息包
 *
 */
public class ClientInfoPacket extends USDKYxMessage {

    /**
     * The constructor sets the inherited packType field to 1 through initPackType, so every
     * instance carries that type before it is sent.
     */
    public ClientInfoPacket() {
        initPackType();
    }

    private void initPackType() {
        packType = 1;
    }

    /**
     * Each call rebuilds the packet from the current session state and caches nothing. A null
     * return means the login body or extra bytes could not be produced.
     */
    @Override
    public byte[] getPacketByte() {
        return buildFullPacket();
    }

    /**
     * Puts caller phone, SDK version, network type, IMEI, brand code, OS release and Build
     * brand+model into a JSON object with protocol version pv 4 and empty uid and extra. It passes
     * the JSON text to pub_UgoImBodyEncode with mode 2 and returns the buffer filled into para. It
     * returns null only when a JSONException is thrown.
     */
    private byte[] buildClientInfo(Context ctx) {
        try {
            int pv = 4;
            JSONObject json = new JSONObject();
            json.put("uid", "");
            json.put("pv", pv);
            json.put("phone", UserSession.getInstance().getCallerPhone(ctx));
            json.put("version", USDKCallClient.UXIN_CALL_SDK_VERSION);
            json.put("netmode", NetworkUtils.getCurrentNetworkType(ctx));
            json.put("imei", SystemUtils.getImei(ctx));
            json.put("brand", UserSession.getBrandCode(ctx));
            String osVersion = "";
            // A failed URL-encoding leaves os_version empty instead of aborting the whole packet.
            try {
                osVersion = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            json.put("os_version", osVersion);
            StringBuilder builder = new StringBuilder();
            // mobile is brand and model joined by a plus sign: brand "X" with model "Y1" gives
            // "X+Y1".
            builder.append(Build.BRAND).append("+").append(Build.MODEL);
            json.put("mobile", builder.toString());
            json.put("extra", "");
            String str = json.toString();
            UGoAPIParam.ImPbPara para = new UGoAPIParam.ImPbPara();
            UGoManager.getInstance().pub_UgoImBodyEncode(str, 2, para);
            return para.pb_buf;
        } catch (JSONException e) {
            Logger.error(USDKCallClient.TAG_USDK, "获取协商包数据异常 e=" + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Frames the buildClientInfo output as type word 35, then the body length, both as 32-bit
     * big-endian integers, with the body at offset 8. Example: a 120-byte body gives a 128-byte
     * array whose bytes 4 to 7 are 0,0,0,0x78.
     */
    private byte[] buildPacket() {
        byte[] json = buildClientInfo(UserSession.getInstance().getContext());
        int length = json.length;
        byte[] buff = new byte[4 + 4 + length];
        int packetType = 35;
        buff[0] = (byte) ((packetType >> 24) & 0xff);
        buff[1] = (byte) ((packetType >> 16) & 0xff);
        buff[2] = (byte) ((packetType >> 8) & 0xff);
        buff[3] = (byte) ((packetType >> 0) & 0xff);

        buff[4] = (byte) ((length >> 24) & 0xff);
        buff[5] = (byte) ((length >> 16) & 0xff);
        buff[6] = (byte) ((length >> 8) & 0xff);
        buff[7] = (byte) ((length >> 0) & 0xff);
        System.arraycopy(json, 0, buff, 8, json.length);
        return buff;
    }

    private byte[] buildFullPacket() {
        try {
            Context ctx = USDKCallClient.getInstance().getContext();
            int size = 4;
            byte[] b_packType = new byte[size];
            // The type word is 37 written high byte first, so the four bytes are 0,0,0,0x25.
            b_packType[0] = (byte) ((20 + 17) >> 24 & 0xff);
            b_packType[1] = (byte) ((20 + 17) >> 16 & 0xff);
            b_packType[2] = (byte) ((20 + 17) >> 8 & 0xff);
            b_packType[3] = (byte) ((20 + 17) >> 0 & 0xff);

            // Both the body and the extra bytes of this request must be non-null. If either is
            // null, the method returns null before any output array is allocated.
            LoginRequest loginMsg = (LoginRequest) DataPack.create(ctx, USDKCallClient.SOCKET_INTERNAL_TYPE, USDKCallClient.SOCKET_LOGIN_STATUS_OP, "");
            byte[] bodyByte = loginMsg.getBodyBytes();
            byte[] extraByte = null;
            if (bodyByte == null) {
                return null;
            }
            int bodySize = bodyByte.length;
            int attachSize = 0;
            extraByte = loginMsg.getExtraBytes();
            if (extraByte == null) {
                return null;
            }
            attachSize = extraByte.length;

            // buff holds the 4-byte length header, then the body, then the attachment, so the
            // attachment starts at offset 4+bodySize.
            int totalLen = 4 + bodySize + attachSize;
            byte[] buff = new byte[totalLen];

            // two 16-bit lengths: body, then attachment
            byte[] headerSizeByte = new byte[4];
            // Only the low 16 bits of each length are written, high byte first: a bodySize of 300
            // gives 0x01,0x2C.
            headerSizeByte[0] = (byte) ((bodySize >> 8) & 0xff);
            headerSizeByte[1] = (byte) ((bodySize >> 0) & 0xff);
            headerSizeByte[2] = (byte) ((attachSize >> 8) & 0xff);
            headerSizeByte[3] = (byte) ((attachSize >> 0) & 0xff);

            System.arraycopy(headerSizeByte, 0, buff, 0, headerSizeByte.length);
            System.arraycopy(bodyByte, 0, buff, 4, bodySize);
            if (extraByte != null) {
                System.arraycopy(extraByte, 0, buff, bodySize + 4, extraByte.length);
            }

            // Final layout: type word at 0..3, length header at 4..7, body from 8, attachment
            // after it. A 300-byte body with a 20-byte attachment gives 4+4+300+20 = 328 bytes.
            byte[] fullPacket = new byte[size + totalLen];

            System.arraycopy(b_packType, 0, fullPacket, 0, size);
            System.arraycopy(buff, 0, fullPacket, size, buff.length);
            return fullPacket;
        } catch (Exception e) {
            // Any runtime failure, such as a DataPack.create result that is not a LoginRequest, is
            // printed and turns into a null packet.
            e.printStackTrace();
            return null;
        }
    }
}
