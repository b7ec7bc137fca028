/*
 * Static entry point for apps that embed the SDK. Each method forwards to a shared singleton:
 * UserSession for mode, login state and stored identity, USDKCallClient's dial manager for calls
 * and calling UI, and TokenRefresher, UserInfoUpdater, BrandCallLogSync, TcpManager and CrmFacade
 * for background work. The usual order is registerApp, then one of the loginUxinSDK variants, then
 * the dialPhone methods. startLoginByUxinSDK refuses to run until UserSession reports the SDK as
 * configured. The public int fields act as named codes that callers pass back into startUSDK,
 * build and getManager.
 */
package com.yx.api;

import android.content.Context;
import android.text.TextUtils;

import com.yx.api.dial.USDKIDialCustomizedCallbackDefaultImpl;
import com.yx.api.dial.USDKIDialParam;
import com.yx.api.dial.USDKIDialStateCallback;
import com.yx.api.dial.USDKIDialStateCallbackDefaultImpl;
import com.yx.api.interfaces.USDKCommonCallback;
import com.yx.api.login.USDKLoginParam;
import com.yx.common.SdkBuild;
import com.yx.common.account.ConnectionServiceHelper;
import com.yx.common.account.UserSession;
import com.yx.common.biz.BrandCallLogSync;
import com.yx.common.biz.TokenRefresher;
import com.yx.common.biz.UserInfoUpdater;
import com.yx.common.interfaces.USDKCallBack;
import com.yx.crm.CrmFacade;
import com.yx.crm.USDKICrmNotice;
import com.yx.login.USDKIAppLoginCallback;
import com.yx.network.tcp.TcpManager;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.dial.USDKDialManagerDefault;
import com.yx.ytx.call.dial.interfaces.USDKDialCallback;
import com.yx.ytx.call.dial.interfaces.USDKDialCustomizedCallback;
import com.yx.ytx.call.dial.interfaces.USDKDialbackCallback;
import com.yx.ytx.call.dial.interfaces.USDKOnDialEventCustomiedListener;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.utils.usdk.Preconditions;

public class USDKCommonManager {
    /**
     * Uses the call client's tag, so this facade's logs can be filtered together with the call
     * layer's logs.
     */
    private static final String TAG = USDKCallClient.TAG_USDK;
    /**
     * 短信本机认证方式。即只用手机和短信对本地号码进行认证
     */
    public static int USDKMODE_MSG_IDENT = UserSession.MODE_NORMAL;

    /**
     * 账户体下认证
     */
    public static int USDKMODE_ACCOUNT = UserSession.MODE_DEMO;

    /**
     * 呼叫类型：OTT
     */
    public static int DIALTYPE_OTT = USDKDialManagerDefault.OUT_CALL_TYPE_OTT;

    /**
     * 呼叫类型：直拨
     */
    public static int DIALTYPE_DIRECT = USDKDialManagerDefault.OUT_CALL_TYPE_DIRECT;

    /**
     * 呼叫类型：回拨
     */
    public static int DIALTYPE_BACK = USDKDialManagerDefault.OUT_CALL_TYPE_BACK;

    private USDKCommonManager() {
    }

    /**
     * 初始化uxin语音服务
     *
     * @param context     上下文
     * @param accountKey  第三方账号
     * @param accountName 第三方账号名称
     */
    public static void registerApp(Context context, String accountKey, String accountName) {
        // A null Context is rejected at once with IllegalArgumentException, before anything is
        // registered.
        if (context == null) {
            throw new IllegalArgumentException("context can't not null");
        }
        if (!TextUtils.isEmpty(accountName)) {
            if (TextUtils.isEmpty(accountKey)) {

            }
        }
        USDKCallClient.registerUSDK(context, accountKey, accountName);
    }

    /**
     * 注册app回调
     *
     * @param commonCallback
     */
    @Deprecated
    public static void setUsdkAppCallback(USDKCommonCallback commonCallback) {
        // The callback is stored on the UserSession singleton, so a later call replaces the
        // earlier one.
        UserSession.getInstance().setAppCallback(commonCallback);
    }

    public static void setUSDKCrmNotice(USDKICrmNotice crmNotice) {
        CrmFacade.getInstance().registerNotice(crmNotice);
    }


    /**
     * 启动UXSDK
     *
     * @param context 上下文
     * @param mode    工作模式
     */
    @Deprecated
    public static void startUSDK(Context context, int mode) {
        Logger.info("startUSDK ");
        if (context == null) {
            throw new IllegalArgumentException("context can't not null");
        }
        if (mode != USDKMODE_ACCOUNT) {

        }

        // Only USDKMODE_ACCOUNT is kept as given; any other value falls back to message
        // identification. For example, passing 7 stores USDKMODE_MSG_IDENT.
        if (mode == USDKMODE_ACCOUNT) {
            UserSession.getInstance().setMode(USDKMODE_ACCOUNT);
        } else {
            UserSession.getInstance().setMode(USDKMODE_MSG_IDENT);
        }
    }

    /**
     * 判断是否登入UXSDK
     *
     * @param context
     * @return
     */
    @Deprecated
    public static boolean isUxinClientIsLogin(Context context) {
        // Any exception from the session check is turned into false, so callers always get a plain
        // boolean.
        try {
            return UserSession.getInstance().isLoginAvailable();
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 判断是否登入UXSDK
     *
     * @return
     */
    public static boolean isloginUxinSDK() {
        try {
            return UserSession.getInstance().isLoginAvailable();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 打开登录界面
     *
     * @param context
     * @param sdkMuserId
     * @throws Exception
     */
    public static void startLoginByUxinSDK(Context context, String sdkMuserId) throws Exception {
        // Throws IllegalArgumentException before reading the app key or app id whenever
        // UserSession says the SDK is not configured.
        if (!UserSession.getInstance().isConfigured(context)) {
            throw new IllegalArgumentException("请先初始化SDK");
        }
        String thirdKey = UserSession.getInstance().getAppKey(context);
        String appId = UserSession.getInstance().getAppId(context);
        // sdkMuserId goes into the thirdNickName slot, and the called phone is sent as an empty
        // string.
        USDKApi.getInstance().startLoginActivity(context, sdkMuserId, thirdKey, appId, "");


    }


    /**
     * 账户体下登入UXSDK
     *
     * @param context            上下文
     * @param ssid               ssid
     * @param iUxinAppLoginCalls 登入回调事件
     * @param phone              手机号码
     * @return true表示登入成功， false表示登入失败
     */
    @Deprecated
    public static boolean loginUxinSDK(Context context, String ssid, String phone, final USDKIAppLoginCallback iUxinAppLoginCalls) {
        if (context == null) {
            Preconditions.throwIllegalArgument("context is null");
        }
        if (TextUtils.isEmpty(ssid)) {
            Preconditions.throwIllegalArgument("token is null");
        }
        try {
            // All four session values are written before the connection service is restarted.
            UserSession.getInstance().setMode(USDKMODE_ACCOUNT);
            UserSession.getInstance().setCallerPhone(context, phone);
            UserSession.getInstance().setSsid(context, ssid);
            UserSession.getInstance().setLoginCallback(iUxinAppLoginCalls);
            //启动Api连接服务
            ConnectionServiceHelper.restartConnectionService(context);
            // true only means that storing the values and restarting the service raised no
            // exception.
            return true;
        } catch (Exception ex) {
            Logger.error(TAG, "loginUxinSDK error = " + ex.getMessage());
            return false;
        }
    }


    /**
     * 登入UXSDK
     *
     * @param context            上下文
     * @param loginParam         token信息
     * @param iUxinAppLoginCalls 登入回调事件
     * @retrun true表示登入成功， false表示登入失败
     */
    public static boolean loginUxinSDK(Context context, USDKLoginParam loginParam, final USDKIAppLoginCallback iUxinAppLoginCalls) {
        // The phone, accountId, nickname and imgurl fields are read straight from loginParam and
        // passed to the token request.
        if (context == null || loginParam == null) {
            Preconditions.throwIllegalArgument("context or loginParam is null");
        }
        try {
            String phone = loginParam.phone;
            String sdkUserId = loginParam.accountId;
            String userNickName = loginParam.nickname;
            String imgurl = loginParam.imgurl;
            UserSession.getInstance().setMode(USDKMODE_ACCOUNT);
            // The login callback is registered before requestToken runs, so it is already in place
            // while the request proceeds.
            UserSession.getInstance().setLoginCallback(iUxinAppLoginCalls);
            // true is returned once requestToken returns without throwing. On an exception,
            // onLoginFailed gets the exception's message instead.
            TokenRefresher.requestToken(context, phone, sdkUserId, userNickName, imgurl);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "loginUxinSDK error = " + e.getMessage());
            UserSession.getInstance().onLoginFailed(e.getMessage());
            return false;
        }
    }

    /**
     * 更新用户信息
     */
    public static void updateUserInfo(Context context, String phone, String sdkUserId, String userNickName, USDKCallBack callback) {
        if (context == null) {
            Preconditions.throwIllegalArgument("context is null");
        }
        // The fourth argument is passed as null.
        UserInfoUpdater.updateUserInfo(context, sdkUserId, userNickName, null, callback);
    }

    /**
     * 从UXSDK退出
     *
     * @return true表示退出成功
     */
    public static boolean logoutUxinSDK(Context context) {
        // Returns true on every path; an exception from logout or the connection reset is only
        // printed.
        try {
            UserSession.getInstance().logout(context);
            TcpManager.getInstance().resetConnection(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * 通过SDK拨打电话
     *
     * @param context     上下文
     * @param phoneNumber 被叫号码
     * @deprecated 请使用dialPhoneByUxinSDK(Context, USDKIDialParam, USDKIDialStateCallback)
     */
    @Deprecated
    public static void dialPhoneByUxinSDK(Context context, String phoneNumber) {
        // Passes a null callback on purpose; the next overload replaces it with the logging
        // default.
        USDKIDialParam param = new USDKIDialParam();
        param.setCalledPhone(phoneNumber);
        dialPhoneByUxinSDK(context, param, null);
    }

    /**
     * 通过SDK拨打电话
     *
     * @param context 上下文
     * @param param   被叫信息
     */
    public static void dialPhoneByUxinSDK(Context context, USDKIDialParam param, USDKIDialStateCallback callback) {
        if (context == null) {
            Preconditions.throwIllegalArgument("context is null");
        }
        // A null param becomes an empty USDKIDialParam and a null callback becomes the log-only
        // default, so dialByDefault always receives non-null objects.
        if (param == null) {
            param = new USDKIDialParam();
        }
        if (callback == null) {
            callback = new USDKIDialStateCallbackDefaultImpl();
        }

        USDKCallClient.getInstance().dialManager().dialByDefault(context, param, callback);
    }


    /**
     * 定制呼叫
     *
     * @param context
     * @param param
     * @param callback
     */
    public static void dialPhoneByCustomized(Context context, USDKIDialParam param, USDKDialCustomizedCallback callback) {
        if (context == null) {
            Preconditions.throwIllegalArgument("context is null");
        }
        // The same null substitution as dialPhoneByUxinSDK, but using the customized-callback
        // default.
        if (param == null) {
            param = new USDKIDialParam();
        }
        if (callback == null) {
            callback = new USDKIDialCustomizedCallbackDefaultImpl();
        }
        USDKCallClient.getInstance().dialManager().dialByCustomized(context, param, callback);
    }


    /**
     * 回拨呼叫 (需要有null判断)
     *
     * @param context
     * @param param
     * @param callback
     */
    public static void dialPhoneByDialback(Context context, USDKIDialParam param, USDKDialbackCallback callback) {
        if (context == null) {
            Preconditions.throwIllegalArgument("context is null");
        }
        // Unlike the other dial methods, dialback does not substitute a default param or callback;
        // it checks both for null with Preconditions.
        if (param == null) {
            Preconditions.throwIllegalArgument("param is null");
        }
        if (callback == null) {
            Preconditions.throwIllegalArgument("callback is null");
        }
        // An empty or null calledPhone is reported through callback.onFail with
        // CODE_ONFAIL_CALLEDPHONE_ERROR, and the method returns without dialing.
        if (TextUtils.isEmpty(param.calledPhone)) {
            callback.onFail(USDKDialCallback.CODE_ONFAIL_CALLEDPHONE_ERROR, "calledPhone is error");
            return;
        }
        USDKCallClient.getInstance().dialManager().dialByDialback(context, param, callback);
    }


    /**
     * 更新token
     *
     * @param token 新的token
     */
    @Deprecated
    public static void updateToken(Context context, String token) {
        TokenRefresher.updateToken(context, token);
    }

    /**
     * 设置是否显示日志
     *
     * @param isShow
     */
    public static void isShowUSDKLog(boolean isShow) {
        // Turns logcat output from the Logger on or off.
        Logger.setLogcatEnabled(isShow);
    }

    public static String getUSDKVersion() {
        return USDKCallClient.UXIN_SDK_VERSION;
    }

    /**
     * 调试版，内网用
     */
    public static int DEBUG = 0;
    /**
     * 测试版，跟客户的临时对接用
     */
    public static int TEST = 1;
    /**
     * 公测版，供集成用
     */
    public static int PUBLIC = 2;
    /**
     * 发布版，正式版
     */
    public static int RELEASE = 3;

    public static void build(int buildType) {
        SdkBuild.setBuildType(buildType);
    }

    /**
     * 品牌通讯录
     */
    public static void handleBrandContacts(Context context, USDKCallBack callBack) {
        // The sync runs asynchronously and reports its outcome through callBack.
        BrandCallLogSync.syncBrandContactsAsync(context, callBack);
    }


    /**
     * SDK默认UI开关
     *
     * @param isEnable true启用
     */
    public static void setDefaultCallingUIEnable(boolean isEnable) {
        // The flag is stored on the dial manager, and getDefaultCallingUIEnable reads it back from
        // there.
        USDKCallClient.getInstance().dialManager().setDefaultCallingUIEnable(isEnable);
    }


    /**
     * SDK默认UI状态
     *
     * @return true启用
     */
    public static boolean getDefaultCallingUIEnable() {
        return USDKCallClient.getInstance().dialManager().getDefaultCallingUIEnable();
    }

    /**
     * Selector code for getManager; currently the only value it recognizes.
     */
    public static int DIAL_MANAGER = 1;

    /**
     * 获取SDK内部管理类，便于使用SDK区域的逻辑
     *
     * @param type DIAL_MANAGER or others
     * @return
     */
    public static Object getManager(int type) {
        // Any type other than DIAL_MANAGER returns null. The result is typed as Object, so callers
        // must cast it to the dial manager's class.
        if (type == DIAL_MANAGER) {
            return USDKCallClient.getInstance().dialManager();
        }
        return null;
    }

    /**
     * 注册呼叫接口监听器
     *
     * @param listenerCustomied
     */
    public static void registerDialEventCustomiedListener(USDKOnDialEventCustomiedListener listenerCustomied) {
        USDKCallClient.getInstance().dialManager().registerOnDialEventCustomiedListener(listenerCustomied);
    }


    /**
     * @return 主叫号码
     */
    public static String getCallerPhone(Context context) {

        // Read from UserSession for the given context.
        return UserSession.getInstance().getCallerPhone(context);
    }

    /**
     * 第三方的accountId
     */
    public static String getAccountId(Context context) {

        return UserSession.getInstance().getAccountId(context);
    }


}
