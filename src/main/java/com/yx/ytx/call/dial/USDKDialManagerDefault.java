/*
 * Checks and routes outgoing calls. It also relays in-call controls and incoming-call notices to
 * the SDK's voice engine, audio classes and UI. dialByDefault and dialByCustomized share
 * checkDial, which compares the request's UI flag with the stored preference, then pick an
 * out-call mode and hand off to USDKDialManagerUtil. dialByDialback instead posts a call report
 * over HTTP and delivers the answer on the main thread. The singleton keeps the state callback and
 * dial parameters between the moment a dial starts and a later step, such as a confirm dialog,
 * reading them back.
 */
package com.yx.ytx.call.dial;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.gl.softphone.UGoManager;
import com.yx.activity.USDKInCallActivity;
import com.yx.api.USDKApi;
import com.yx.api.dial.USDKIDialCustomizedCallbackDefaultImpl;
import com.yx.api.dial.USDKIDialStateCallbackDefaultImpl;
import com.yx.common.account.ConnectionServiceHelper;
import com.yx.common.account.UserSession;
import com.yx.common.bean.ResultCallbackBean;
import com.yx.common.net.usdk.UsdkHttp;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.dial.interfaces.USDKDialCallback;
import com.yx.ytx.call.dial.interfaces.USDKDialCustomizedCallback;
import com.yx.ytx.call.dial.interfaces.USDKDialStateCallbackI;
import com.yx.ytx.call.dial.interfaces.USDKDialbackCallback;
import com.yx.ytx.call.dial.interfaces.USDKOnDialEventCustomiedListener;
import com.yx.ytx.call.dial.interfaces.USDKOnDialStateListener;
import com.yx.ytx.call.manager.USDKDialManager;
import com.yx.ytx.call.manager.USDKSPManager;
import com.yx.ytx.call.report.EventReporter;
import com.yx.ytx.call.ugo.USDKUGOServiceImpl;
import com.yx.ytx.call.utils.DialogHelper;
import com.yx.ytx.call.utils.PermissionUtils;
import com.yx.ytx.call.utils.usdk.Preconditions;

import org.webrtc.voiceengine.AudioDeviceManager;
import org.webrtc.voiceengine.AudioPlayer;

public class USDKDialManagerDefault extends USDKDialManager {
    /**
     * Shared-preferences file name and key that store the default-calling-UI flag read by
     * getDefaultCallingUIEnable.
     */
    private String SP_FILENAME = "USDKDialManager";
    private String SP_KEY_DEFAULTCALLINGUI = "SP_KEY_DEFAULTCALLINGUI";
    private static final String TAG = USDKCallClient.TAG_USDK;
    /**
     * Fetched once in the constructor; if it is null, both listener-registration methods throw
     * instead of failing quietly.
     */
    private USDKDialService dialService;

    /**
     * Dial-type codes that USDKDialManagerUtil writes into the param for each out-call mode:
     * DIRECT=1, BACK=2, OTT=3, AUTO=5.
     */
    public static int OUT_CALL_TYPE_DIRECT = 1;
    public static int OUT_CALL_TYPE_BACK = 2;
    public static int OUT_CALL_TYPE_OTT = 3;
    public static int OUT_CALL_TYPE_AUTO = 5;


    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static final class SingletonStaticInternalClass {
        private static final USDKDialManagerDefault instance = new USDKDialManagerDefault();
    }

    public static USDKDialManagerDefault getInstance() {
        return SingletonStaticInternalClass.instance;
    }

    private USDKDialManagerDefault() {
        init();
    }

    private void init() {
        dialService = (USDKDialService) USDKCallClient.getUSDKService(USDKCallClient.USDKDIALSERVICE);
    }

    /**
     * Shared across dial paths: set by the system-call dialog and saveDialContext, and cleared by
     * the dialog's cancel button, by the system-call branch of outcall and by clearDialContext.
     */
    private USDKDialStateCallbackI stateCallback;

    public USDKDialStateCallbackI getStateCallback() {
        return stateCallback;
    }

    public void setStateCallback(USDKDialStateCallbackI stateCallback) {
        this.stateCallback = stateCallback;
    }

    /**
     * Stored only by saveDialContext and cleared by clearDialContext; checkDial and the dial
     * methods take their param as an argument instead.
     */
    private USDKDialParamI param;

    public void setParam(USDKDialParamI param) {
        this.param = param;
    }

    public USDKDialParamI getParam() {
        return param;
    }

    //拨号检测
    private boolean checkDial(Context context, USDKDialParamI param, USDKDialCallback callback) {
        // Checks run in a fixed order and stop at the first failure, which calls onFail once and
        // returns false: null args, init, login, UI-flag conflict, called phone, then talk-time
        // limit.
        int code;
        String reason;
        ConnectionServiceHelper.startConnectionService(context);
        if (context == null || param == null) {
            reason = "context or param is null";
            code = USDKDialCallback.CODE_ONFAIL_PARAM_ERROR;
            Logger.info(USDKCallClient.TAG_USDK, "dial onFail = " + reason);
            callback.onFail(code, reason);
            return false;
        }
        if (!UserSession.getInstance().isConfigured(context)) {
            reason = "have not init usdk";
            code = USDKDialCallback.CODE_ONFAIL_INITSDK_ERROR;
            Logger.info(USDKCallClient.TAG_USDK, "dial onFail = " + reason);
            callback.onFail(code, reason);
            return false;
        }
        if (!UserSession.getInstance().hasSsid(context)) {
            reason = "have not login usdk";
            code = USDKDialCallback.CODE_ONFAIL_NOTLOGINUSDK_ERROR;
            Logger.info(USDKCallClient.TAG_USDK, "dial onFail = " + reason);
            callback.onFail(code, reason);
            return false;
        }
        // The caller has just forced param's flag (true for dialByDefault, false for
        // dialByCustomized). So a default dial fails here when the stored preference is false, and
        // a customized dial fails when it is true.
        boolean isDefaultCallingUIEnable = getDefaultCallingUIEnable();
        if (param.isDefaultCallingUIEnable() != isDefaultCallingUIEnable) {
            reason = "dial customized type conflict";
            code = USDKDialCallback.CODE_ONFAIL_DIALCUSTOMIZED_CONFLICT_ERROR;
            Logger.info(USDKCallClient.TAG_USDK, "dial onFail = " + reason);
            callback.onFail(code, reason);
            return false;
        }

        String passivePhone = param.getCalledPhone();
        if (TextUtils.isEmpty(passivePhone)) {
            reason = "calledPhone is error";
            code = USDKDialCallback.CODE_ONFAIL_CALLEDPHONE_ERROR;
            Logger.info(USDKCallClient.TAG_USDK, "dial onFail = " + reason);
            callback.onFail(code, reason);
            return false;
        }

        // Zero or negative limits fail. Values above 32767 are clamped, e.g. 40000 becomes 32767,
        // so the later int cast in dialByDialback keeps the value.
        long limitTime = param.getLimitTalkTime();
        if (limitTime <= 0) {
            reason = "limitTalkTime error value must （1 - 0x7FFF）";
            code = USDKDialCallback.CODE_ONFAIL_LIMITTALKTIME_ERROR;
            Logger.info(USDKCallClient.TAG_USDK, "dial onFail = " + reason);
            callback.onFail(code, reason);
            return false;
        } else {
            if (limitTime > Short.MAX_VALUE) {
                param.setLimitTalkTime(Short.MAX_VALUE);
            }
        }
        return true;
    }

    @Override
    public void dialByDefault(final Context context, USDKDialParamI param, USDKDialStateCallbackI callback) {

        // A null callback is swapped for a default implementation so later onFail calls do not
        // throw.
        if (callback == null) {
            Logger.info(USDKCallClient.TAG_USDK, "stateCallback = " + callback);
            callback = new USDKIDialStateCallbackDefaultImpl();
        }

        // Must run before checkDial so the conflict check compares this dial's kind with the
        // stored preference.
        if (param != null) {
            param.setDefaultCallingUIEnable(true);
        }

        if (!checkDial(context, param, callback)) {
            return;
        }

        // param is non-null here because checkDial returned true.
        final String passivePhone = param.getCalledPhone();

        //呼出方式
        final int outCallMode = USDKDialManagerUtil.getOutCallMode(context);
        // In system mode the callback is parked on the singleton because the dialog's buttons run
        // later and read or clear it from there.
        if (USDKDialManagerUtil.OUT_CALL_MODE_SYSTEM == outCallMode) {
            try {
                //呼叫方式：通过系统电话呼叫
                getInstance().setStateCallback(callback);//保存变量
                DialogHelper dialogHelper = new DialogHelper(context);
                dialogHelper.setTitle("通过系统电话呼叫 ");
                dialogHelper.setMessage(passivePhone);
                dialogHelper.setCancelButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getInstance().setStateCallback(null);//清除变量
                        dialog.dismiss();
                    }
                });
                dialogHelper.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Reads the callback back from the singleton, so it uses whatever is
                        // stored when the button is pressed, not necessarily the one captured
                        // above.
                        USDKDialStateCallbackI stateCallback = getInstance().getStateCallback();
                        USDKDialManagerUtil.outcall(context, outCallMode, param, stateCallback);
                    }
                });
                dialogHelper.show();
            } catch (Exception e) {
                e.printStackTrace();
                getInstance().setStateCallback(null);
                callback.onFail(USDKDialCallback.CODE_ONFAIL_OTHER_ERROR, "system call dialog failed: " + e.getMessage());
            }
        } else if (USDKDialManagerUtil.OUT_CALL_MODE_BACK == outCallMode) {
            //呼叫方式：回拨拨打
            //先区分 idt不存在还是 token不存在
            if (TextUtils.isEmpty(UserSession.getInstance().getSsid(context))) {
                // With an empty ssid, demo mode reports TOKEN_ERROR and normal mode reports
                // TOKENIDENT_ERROR. Any other mode throws through Preconditions instead of calling
                // the callback.
                if (UserSession.getInstance().getMode() == UserSession.MODE_DEMO) {
                    String reason = "token is inwaild";
                    int code = USDKDialCallback.CODE_ONFAIL_TOKEN_ERROR;
                    Logger.info(USDKCallClient.TAG_USDK, "dial onFail = " + reason);
                    callback.onFail(code, reason);
                    return;
                } else if (UserSession.getInstance().getMode() == UserSession.MODE_NORMAL) {
                    String reason = "ident token is inwaild";
                    int code = USDKDialCallback.CODE_ONFAIL_TOKENIDENT_ERROR;
                    Logger.info(USDKCallClient.TAG_USDK, "dial onFail = " + reason);
                    callback.onFail(code, reason);
                    return;
                } else {
                    Logger.info(USDKCallClient.TAG_USDK, "dial onFail = " + "unknow type in 2G");
                    Preconditions.throwIllegalArgument("unknow type in 2G");
                }
            }

            //通电话 拨打
            USDKDialManagerUtil.outcall(context, outCallMode, param, callback);
        } else {
            //录音权限检查
            boolean hasRecordPermission = PermissionUtils.hasRecordAudioPermission();
            Logger.info(USDKCallClient.TAG_USDK, "USDKDialManager hasRecordPermission=" + hasRecordPermission);
            // Without record permission the dial fails at once. When context is an Activity, the
            // permission is requested with request code 1000, but the dial is not retried here.
            if (!hasRecordPermission) {
                String msg = "have not RECORD_AUDIO permission";
                callback.onFail(USDKDialCallback.CODE_ONFAIL_PERMISSION_RECORD_ERROR, msg);
                if (context instanceof Activity) {
                    PermissionUtils.requestPermission((Activity) context, Manifest.permission.RECORD_AUDIO, 1000);
                }
                Logger.info(USDKCallClient.TAG_USDK, "dial onFail = " + msg);
                return;
            }

            //保存变量
            saveDialContext(callback, param);
            //通电话 拨打
            USDKDialManagerUtil.outcall(context, outCallMode, param, callback);
        }

    }


    /**
     * Same checks as dialByDefault, but the UI flag is forced to false, and there is no
     * system-call dialog, dialback branch or permission check.
     */
    @Override
    public void dialByCustomized(final Context context, USDKDialParamI param, USDKDialCustomizedCallback callback) {

        if (callback == null) {
            Logger.info(USDKCallClient.TAG_USDK, "stateCallback = " + callback);
            callback = new USDKIDialCustomizedCallbackDefaultImpl();
        }

        if (param != null) {
            param.setDefaultCallingUIEnable(false);
        }

        if (!checkDial(context, param, callback)) {
            return;
        }

        //呼出方式
        final int outCallMode = USDKDialManagerUtil.getOutCallModeForCustomized(context);
        // The customized mode comes from the call type alone, so it is never SYSTEM or BACK.
        USDKDialManagerUtil.outcallCustomized(context, outCallMode, param, callback);

    }

    /**
     * Does not use checkDial, so there is no UI-flag conflict check and no connection-service
     * start. A null callback throws, and init and login are checked before context and param are
     * checked for null.
     */
    @Override
    public void dialByDialback(Context context, USDKDialParamI param, USDKDialbackCallback callback) {


        int code;
        String reason;
        if (callback == null) {
            Preconditions.throwIllegalArgument("callback is null");
        }
        if (!UserSession.getInstance().isConfigured(context)) {
            reason = "have not init usdk";
            code = USDKDialCallback.CODE_ONFAIL_INITSDK_ERROR;
            Logger.info(USDKCallClient.TAG_USDK, "dial onFail = " + reason);
            callback.onFail(code, reason);
            return;
        }

        if (!UserSession.getInstance().hasSsid(context)) {
            reason = "have not login usdk";
            code = USDKDialCallback.CODE_ONFAIL_NOTLOGINUSDK_ERROR;
            Logger.info(USDKCallClient.TAG_USDK, "dial onFail = " + reason);
            callback.onFail(code, reason);
            return;
        }


        if (context == null || param == null) {
            reason = "context or param is null";
            code = USDKDialCallback.CODE_ONFAIL_PARAM_ERROR;
            Logger.info(USDKCallClient.TAG_USDK, "dial onFail = " + reason);
            callback.onFail(code, reason);
            return;
        }

        final String passivePhone = param.calledPhone;
        if (TextUtils.isEmpty(passivePhone)) {
            reason = "calledPhone is error";
            code = USDKDialCallback.CODE_ONFAIL_CALLEDPHONE_ERROR;
            Logger.info(USDKCallClient.TAG_USDK, "dial onFail = " + reason);
            callback.onFail(code, reason);
            return;
        }

        // Record flag sent to the server: 1 when isNeedRecord is set, otherwise 0.
        int outRecord = 0;
        if (param.isNeedRecord) {
            outRecord = 1;
        } else {
            outRecord = 0;
        }

        // Same limit rule as checkDial: for example, a limit of 0 fails and 50000 becomes 32767.
        long limitTime = param.getLimitTalkTime();
        if (limitTime <= 0) {
            reason = "limitTalkTime error value must （1 - 0x7FFF）";
            code = USDKDialCallback.CODE_ONFAIL_LIMITTALKTIME_ERROR;
            Logger.info(USDKCallClient.TAG_USDK, "dial onFail = " + reason);
            callback.onFail(code, reason);
            return;
        } else {
            if (limitTime > Short.MAX_VALUE) {
                param.setLimitTalkTime(Short.MAX_VALUE);
            }
        }

        // Both HTTP outcomes are re-posted to the main thread before the callback is called, so
        // the callback always runs on that thread.
        UsdkHttp.reportCalled(context, passivePhone, (int) param.getLimitTalkTime(), outRecord, new IUSDKHttpCallback() {

            @Override
            public void onSuccess(final Object result) {
                USDKCallClient.getInstance().runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // These defaults remain if the cast or parse throws: a non-String result,
                        // for example, ends in OTHER_ERROR with "unknow error".
                        String msg_fail = "unknow error";
                        int code_fail = USDKDialCallback.CODE_ONFAIL_OTHER_ERROR;
                        try {
                            String json = (String) result;
                            Logger.info(TAG, "json=" + json);
                            ResultCallbackBean protocol = ResultCallbackBean.parse(json);
                            boolean isSuccess = protocol.isSuccess();
                            if (isSuccess) {
                                Logger.info(TAG, "请求回拨成功");
                                callback.onSuccess();
                            } else {
                                // A reply that parses but is not successful reports
                                // DIALBACK_REQUEST_ERROR with the server's message.
                                code_fail = USDKDialCallback.CODE_ONFAIL_DIALBACK_REQUEST_ERROR;
                                msg_fail = protocol.message;
                                callback.onFail(code_fail, msg_fail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFail(code_fail, msg_fail);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final Object result) {
                USDKCallClient.getInstance().runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure reports DIALBACK_NET_ERROR, using result.toString() as
                        // the message when result is non-null.
                        String msg_fail = "dialback net reuqest exception";
                        int code_fail = USDKDialCallback.CODE_ONFAIL_DIALBACK_NET_ERROR;
                        try {
                            Logger.info(TAG, "请求回拨失败 result=" + result);
                            if (result != null) {
                                msg_fail = result.toString();
                            }
                            callback.onFail(code_fail, msg_fail);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes to the singleton even though it is static, so the values outlive this call;
     * clearDialContext undoes both fields.
     */
    public static void saveDialContext(USDKDialStateCallbackI callback, USDKDialParamI param) {
        getInstance().setStateCallback(callback);//保存变量
        getInstance().setParam(param);//保存变量
    }

    public static void clearDialContext() {
        getInstance().setStateCallback(null);//清除变量
        getInstance().setParam(null);//清除变量
    }

    /**
     * Engine state and listener event codes published for callers; the listener codes run
     * consecutively from 0x1016 to 0x101A.
     */
    public static final int eUGo_STATE_WAIT = 0x00;                                ///< 空闲态，连接已断开
    public static final int ON_CONNECTING_LISTENER = 0x1016;
    public static final int ON_RING_LISTENER = 0x1017;
    public static final int ON_TALKING_LISTENER = 0x1018;
    public static final int ON_HANGUP_LISTENER = 0x1019;
    public static final int ON_OTHER_LISTENER = 0x101A;

    public static final int EVENT_ANSWERED_NET_ERROR_VISIBLE = 0x4001;
    public static final int EVENT_ANSWERED_NET_ERROR_INVISIBLE = 0x4000;


    @Override
    public void registerOnCallStateListener(USDKOnDialStateListener stateCallback) {
        // Throws instead of ignoring the call when the dial service could not be obtained at
        // construction.
        if (dialService == null) {
            throw new RuntimeException("USDKDialService is null");
        }
        dialService.registerOnCallStateListener(stateCallback);
    }


    @Override
    public void unregisterOnCallStateListener() {
        if (dialService == null) {
            throw new RuntimeException("USDKDialService is null");
        }
        dialService.unregisterOnCallStateListener();
    }


    @Override
    public void setSpeaker(boolean isSpearker) {
        USDKUGOServiceImpl.getInstance().setSpearker(isSpearker);
    }

    @Override
    public void setMute(boolean isMute) {
        USDKUGOServiceImpl.getInstance().setMute(isMute);
    }

    /**
     * Stops through the same stopRing helper as stopIncallRing.
     */
    @Override
    public void stopConnectRing(Context context) {
        stopRing();
    }

    @Override
    public void playConnectRing(Context context) {
        // The connect ring goes through AudioPlayer, while the incoming ring below goes through
        // AudioDeviceManager.startRing(true).
        AudioPlayer audioPlayer = AudioPlayer.getInstance(context);
        audioPlayer.playerConnectMusic(context);
    }

    @Override
    public void playIncallRing(Context context) {
        AudioDeviceManager audioManager = AudioDeviceManager.getInstance();
        audioManager.startRing(true);//播放电话呼入ringer
    }

    @Override
    public void stopIncallRing(Context context) {
        stopRing();
    }

    @Override
    public void onDialEvent(int event) {
        USDKUGOServiceImpl.getInstance().handleUiEvent(event);
    }

    @Override
    public void dialAnswer() {
        USDKUGOServiceImpl.getInstance().handleUiEvent(USDKUGOServiceImpl.ACTIVITY_ACTION_ANSWER);
    }


    /**
     * Routed through onDialEvent, which passes the hang-up action to handleUiEvent just as
     * dialAnswer and dialReject pass theirs directly.
     */
    @Override
    public void dialHandup() {
        onDialEvent(USDKUGOServiceImpl.ACTIVITY_ACTION_HANGUP);
    }

    @Override
    public void dialReject() {
        USDKUGOServiceImpl.getInstance().handleUiEvent(USDKUGOServiceImpl.ACTIVITY_ACTION_REJECT);
    }

    @Override
    public void raiseUpVolumeScaled() {
        AudioDeviceManager audioManager = AudioDeviceManager.getInstance();
        audioManager.raiseUpVolumeScaled();
    }

    @Override
    public void turnDownVolumeScaled() {
        AudioDeviceManager audioManager = AudioDeviceManager.getInstance();
        audioManager.turnDownVolumeScaled();
    }


    //停止回铃音
    private void stopRing() {
        // Exceptions are caught and printed, so both ring-stop methods never throw to their
        // callers.
        try {
            AudioDeviceManager audioManager = AudioDeviceManager.getInstance();
            audioManager.stopRing(true);//停止电话回铃音ringer
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //发送DTMF
    @Override
    public int sendDTMF(char c) {
        // Returns the engine's result code for the digit unchanged.
        return UGoManager.getInstance().pub_UGoSendDTMF(c);
    }

    public int getUGoGetState() {
        return UGoManager.getInstance().pub_UGoGetState();
    }


    //设置默认处理ui
    @Override
    public void setDefaultCallingUIEnable(boolean enable) {
        // Persists the flag that checkDial and dispatcherOnDialEventCustomized read. Each time it
        // is set to false, the "sdk_use_custom_ui" counter is incremented.
        USDKSPManager spManager = USDKCallClient.getInstance().spManager();
        Context context = USDKCallClient.getInstance().getContext();
        spManager.put2SP(context, SP_FILENAME, SP_KEY_DEFAULTCALLINGUI, enable);

        if (!enable) {
            EventReporter.getInstance().increment(context, "sdk_use_custom_ui");
        }
    }

    @Override
    public boolean getDefaultCallingUIEnable() {
        USDKSPManager spManager = USDKCallClient.getInstance().spManager();
        Context context = USDKCallClient.getInstance().getContext();
        // Defaults to true when nothing is stored, so default-UI dialing works before any setting
        // is saved.
        Boolean value = (Boolean) spManager.getFromSP(context, SP_FILENAME, SP_KEY_DEFAULTCALLINGUI, true);
        return value;
    }


    @Override
    public void registerOnDialEventCustomiedListener(USDKOnDialEventCustomiedListener onDialEventCustomiedListener) {
        this.onDialEventCustomiedListener = onDialEventCustomiedListener;
    }

    @Override
    public void unregisterOnDialEventCustomiedListener() {
        onDialEventCustomiedListener = null;
    }


    /**
     * Used only when the default calling UI is disabled; with no listener registered,
     * incoming-call notices on that path are dropped.
     */
    private USDKOnDialEventCustomiedListener onDialEventCustomiedListener;

    /**
     * With the default UI enabled, this starts USDKInCallActivity and puts the caller's phone and
     * uid into the bundle under fixed keys. FLAG_ACTIVITY_NEW_TASK is needed because context may
     * not be an Activity. Otherwise the registered listener gets both values in a
     * USDKOnIncomingCustomizedParam.
     */
    public void dispatcherOnDialEventCustomized(Context context, String fUid, String fPhone) {
        boolean isDefaultCallingUIEnable = USDKCallClient.getInstance().dialManager().getDefaultCallingUIEnable();
        Logger.info("来电消息：isDefaultCallingUIEnable = " + isDefaultCallingUIEnable);
        if (isDefaultCallingUIEnable) {//默认界面处理
            Intent intent = new Intent(context, USDKInCallActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Uses the bundle supplied by USDKApi so its extras reach the activity, and falls back
            // to a new empty bundle when none is set.
            Bundle bundle = USDKApi.getInstance().getInCallBundle();
            if (bundle == null) {
                bundle = new Bundle();
            }

            bundle.putString("USDK_IN_CALL_PHONE_NO_KEY", fPhone);// 通话对方号码
            bundle.putString("USDK_IN_CALL_UID_ID_KEY", fUid);// 通话对方id

            intent.putExtra("USDK_IN_CALL_BUNDLE_KEY", bundle);
            context.startActivity(intent);
        } else {
            if (onDialEventCustomiedListener != null) {
                USDKOnIncomingCustomizedParam param = new USDKOnIncomingCustomizedParam();
                param.fPhone = fPhone;
                param.fUid = fUid;
                onDialEventCustomiedListener.onIncomingListener(param);
            }
        }
    }

}
