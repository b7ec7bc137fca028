/*
 * Maps network type and session call type to an out-call mode. It then turns that mode into a
 * dial-type code on the param and passes the call to USDKDialApi, or to the phone dialer in system
 * mode. outcall serves the default-UI path and opens the out-call activity for the voice modes.
 * outcallCustomized only sets the dial type and rejects modes it does not support. UGo_SetConfig
 * writes transport, system and media settings into the UGo engine in that order.
 */
package com.yx.ytx.call.dial;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.yx.api.USDKApi;
import com.yx.api.dial.USDKIDialCustomizedCallbackDefaultImpl;
import com.yx.api.dial.USDKIDialStateCallbackDefaultImpl;
import com.yx.common.account.UserSession;
import com.yx.ytx.call.dial.interfaces.USDKDialCallback;
import com.yx.ytx.call.dial.interfaces.USDKDialCustomizedCallback;
import com.yx.ytx.call.dial.interfaces.USDKDialStateCallbackI;
import com.yx.ytx.call.utils.CallDialer;
import com.yx.ytx.call.utils.NetworkUtils;
import com.yx.ytx.call.utils.PermissionUtils;
import com.yx.ytx.call.utils.usdk.Preconditions;

public class USDKDialManagerUtil {

    UGoAPIParam.RtppSrvConfig[] rtppConfig = null;


    /**
     * The media block is read from the engine first and only the FEC flag is changed before
     * writing it back, so the other media fields keep the values the engine returned.
     */
    public static void UGo_SetConfig(String uid, String phone) {
        // transport layer configuration
        UGoAPIParam.TcpConfig tcpConfig = new UGoAPIParam.TcpConfig();
        tcpConfig.tcp_enabled = false;//是否启用TCP

        UGoManager.getInstance().pub_UGoSetConfig(1, tcpConfig, 0);

        // system configuration
        UGoAPIParam.UGoConfig ugoConfig = new UGoAPIParam.UGoConfig();

        ugoConfig.rc4_enabled = true;//是否启用加密
        ugoConfig.video_enabled = false;//是否启用视频
        ugoConfig.pb_enabled = true;
        ugoConfig.platform = 4;
        ugoConfig.brand = UserSession.getInstance().getAppId();//系统品牌
        ugoConfig.phone = phone;//设备号码
        ugoConfig.uid = uid;//设备id

        UGoManager.getInstance().pub_UGoSetConfig(0, ugoConfig, 0);

        UGoAPIParam.MediaConfig mediaConfig = new UGoAPIParam.MediaConfig();

        UGoManager.getInstance().pub_UGoGetConfig(100, mediaConfig, 0);
        mediaConfig.ucFecEnable = 1;
        UGoManager.getInstance().pub_UGoSetConfig(100, mediaConfig, 0);
    }

    /**
     * Out-call mode codes; these differ from the CALLTYPE codes below and from the dial-type codes
     * in USDKDialManagerDefault.
     */
    public static final int OUT_CALL_MODE_INTELLECT = 0;//语音电话
    public static final int OUT_CALL_MODE_BACK = 1;//智能回拨
    public static final int OUT_CALL_MODE_SYSTEM = 2;//系统电话
    public static final int OUT_CALL_MODE_NO = 3;//无网络

    public static final int OUT_CALL_MODE_OTT = 4;//网络电话
    public static final int OUT_CALL_MODE_DIRECT = 5;//直拨电话

    /**
     * No network always gives SYSTEM. Otherwise the call type decides: OTT gives OTT, DIRECT gives
     * DIRECT, and type 3 gives BACK on 2G and INTELLECT on other networks. Types 0 and unknown
     * give INTELLECT, so NO (3) is never returned.
     */
    public static int getOutCallMode(Context context) {
        int result;
        int netType = NetworkUtils.getNetworkType2(context);

        switch (netType) {
            case NetworkUtils.NETWORK_UNKNOWN:
                result = OUT_CALL_MODE_SYSTEM;//无网络则呼出方式为系统电话
                break;
            default:
                int callType = UserSession.getCallType(context);
                if (callType == CALLTYPE_OTT) {
                    result = OUT_CALL_MODE_OTT;
                } else if (callType == CALLTYPE_DIRECT) {
                    result = OUT_CALL_MODE_DIRECT;
                } else if (callType == CALLTYPE_OTT_DIRECT_CALLBACK) {
                    result = NetworkUtils.TYPE_2G == netType ? OUT_CALL_MODE_BACK : OUT_CALL_MODE_INTELLECT;
                } else if (callType == CALLTYPE_OTT_DIRECT) {
                    result = OUT_CALL_MODE_INTELLECT;
                } else {
                    result = OUT_CALL_MODE_INTELLECT;
                }
                break;
        }

        return result;
    }


    /**
     * Call-type codes read from UserSession; they choose the out-call mode in getOutCallMode and
     * getOutCallModeForCustomized.
     */
    public static final int CALLTYPE_OTT_DIRECT_CALLBACK = 3;
    public static final int CALLTYPE_OTT = 1;//可设置网络电话
    public static final int CALLTYPE_DIRECT = 2;//可设置直拨电话
    public static final int CALLTYPE_OTT_DIRECT = 0;


    /**
     * Same mapping as getOutCallMode without the network check, so type 3 always gives INTELLECT
     * and SYSTEM or BACK never come out.
     */
    public static int getOutCallModeForCustomized(Context context) {
        int result;
        int callType = UserSession.getCallType(context);
        if (callType == CALLTYPE_OTT) {
            result = OUT_CALL_MODE_OTT;
        } else if (callType == CALLTYPE_DIRECT) {
            result = OUT_CALL_MODE_DIRECT;
        } else if (callType == CALLTYPE_OTT_DIRECT_CALLBACK) {
            result = OUT_CALL_MODE_INTELLECT;
        } else if (callType == CALLTYPE_OTT_DIRECT) {
            result = OUT_CALL_MODE_INTELLECT;
        } else {
            result = OUT_CALL_MODE_INTELLECT;
        }

        return result;
    }

    /**
     * 拨打
     *
     * @param context
     * @param outCallMode
     * @param callback
     */
    public static void outcall(Context context, int outCallMode, USDKDialParamI param, USDKDialStateCallbackI callback) {

        // A null callback is replaced, while a null context, null param or empty called phone
        // throws through Preconditions instead of calling onFail.
        if (callback == null) {
            callback = new USDKIDialStateCallbackDefaultImpl();
        }
        if (context == null) {
            Preconditions.throwIllegalArgument("context=null");
        }
        if (param == null) {
            Preconditions.throwIllegalArgument("param=null");
        }

        final String passivePhone = param.getCalledPhone();
        if (TextUtils.isEmpty(passivePhone)) {
            Preconditions.throwIllegalArgument("calledPhone=" + passivePhone);
        }

        // The three voice modes open the out-call activity before setting the dial type, mapping
        // INTELLECT to 5, OTT to 3 and DIRECT to 1.
        if (OUT_CALL_MODE_INTELLECT == outCallMode) {
            USDKApi.getInstance().startOutCallActivity(context, param);
            param.setDialType(USDKDialManagerDefault.OUT_CALL_TYPE_AUTO);
            USDKDialApi.getInstance().outCall(context, param, callback);
        } else if (OUT_CALL_MODE_OTT == outCallMode) {
            USDKApi.getInstance().startOutCallActivity(context, param);
            param.setDialType(USDKDialManagerDefault.OUT_CALL_TYPE_OTT);
            USDKDialApi.getInstance().outCall(context, param, callback);
        } else if (OUT_CALL_MODE_DIRECT == outCallMode) {
            USDKApi.getInstance().startOutCallActivity(context, param);
            param.setDialType(USDKDialManagerDefault.OUT_CALL_TYPE_DIRECT);
            USDKDialApi.getInstance().outCall(context, param, callback);
        } else if (OUT_CALL_MODE_SYSTEM == outCallMode) {
            //呼叫方式：通过系统电话呼叫
            callback.onSystemCall(0, "通过系统电话呼叫");
            //清除变量
            USDKDialManagerDefault.getInstance().setStateCallback(null);
            // Runs after onSystemCall and after the stored state callback is cleared; the dial is
            // then handed to the phone's dialer with the called number.
            CallDialer.dial(context, passivePhone);
        } else if (OUT_CALL_MODE_BACK == outCallMode) {
            // Dialback mode sets dial type 2 and dials without opening the out-call activity.
            param.setDialType(USDKDialManagerDefault.OUT_CALL_TYPE_BACK);
            USDKDialApi.getInstance().outCall(context, param, callback);
        } else {
            // Any other mode, such as NO (3), is reported through onFail instead of being thrown.
            String message = "unkown outcall mode error";
            int code = USDKDialCallback.CODE_UNKOWN_OUTCALLMODE_ERROR;
            callback.onFail(code, message);
        }
    }


    /**
     * 定制拨打
     *
     * @param context
     * @param outCallMode
     * @param callback
     */
    public static void outcallCustomized(Context context, int outCallMode, USDKDialParamI param, USDKDialCustomizedCallback callback) {

        if (callback == null) {
            callback = new USDKIDialCustomizedCallbackDefaultImpl();
        }
        if (context == null) {
            Preconditions.throwIllegalArgument("context=null");
        }
        if (param == null) {
            Preconditions.throwIllegalArgument("param=null");
        }

        final String passivePhone = param.getCalledPhone();
        if (TextUtils.isEmpty(passivePhone)) {
            Preconditions.throwIllegalArgument("calledPhone=" + passivePhone);
        }

        // Only INTELLECT, OTT and DIRECT are accepted, and none opens an activity. Any other mode
        // calls onFail and returns before outCallCustomized.
        if (OUT_CALL_MODE_INTELLECT == outCallMode) {
            param.setDialType(USDKDialManagerDefault.OUT_CALL_TYPE_AUTO);
        } else if (OUT_CALL_MODE_OTT == outCallMode) {
            param.setDialType(USDKDialManagerDefault.OUT_CALL_TYPE_OTT);
        } else if (OUT_CALL_MODE_DIRECT == outCallMode) {
            param.setDialType(USDKDialManagerDefault.OUT_CALL_TYPE_DIRECT);
        } else {
            String message = "unkown outcall mode error";
            int code = USDKDialCallback.CODE_UNKOWN_OUTCALLMODE_ERROR;
            callback.onFail(code, message);
            return;
        }
        USDKDialApi.getInstance().outCallCustomized(context, param, callback);
    }


    /**
     * Checks RECORD_AUDIO against the given context, unlike the no-argument check used in
     * dialByDefault.
     */
    public static boolean hasRecordPermission(Context context) {
        return PermissionUtils.isPermissionGranted(context, Manifest.permission.RECORD_AUDIO);
    }


}
