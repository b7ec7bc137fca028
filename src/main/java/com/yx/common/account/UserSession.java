/*
 * Keeps one process-wide session object that stores login and app configuration values in the
 * preferences store named by PREFS_NAME, and reads most of them back from that store on each call
 * rather than relying on its fields. The session id, uid, account id and caller phone are written
 * as base64Encode followed by encryptToHex, and read back through decryptHex then base64Decode.
 * Brand settings are kept as one raw JSON string that static helpers parse with BrandInfo.parse on
 * every call and reduce to flags, a name or codes, falling back to false, 0 or null. Login results
 * go to a one-shot callback that is handed to the main thread and then cleared.
 */
package com.yx.common.account;

import android.content.Context;
import android.text.TextUtils;

import com.yx.common.bean.BrandInfo;
import com.yx.common.codec.CryptoUtils;
import com.yx.common.interfaces.USDKAppCallback;
import com.yx.login.USDKIAppLoginCallback;
import com.yx.network.tcp.TcpManager;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.prefs.PrefsManager;
import com.yx.ytx.call.report.EventReporter;

/**
 * Instance methods take either an explicit Context or the one given to setContext; the brand
 * helpers are static and always need an explicit Context.
 */
public class UserSession {
    private static final String TAG = USDKCallClient.TAG_USDK;

    /**
     * Mode values meant for setMode; getMode returns whatever was saved, or -1 when nothing was
     * saved.
     */
    public static int MODE_NORMAL = 0;
    public static int MODE_DEMO = 1;

    // private constructor suppresses generation of a (public) default
    // constructor
    private UserSession() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates the instance, only on
     * the first getInstance call, and class initialization is thread-safe.
     */
    private static class InstanceHolder {
        private static final UserSession instance = new UserSession();
    }

    public static UserSession getInstance() {
        return InstanceHolder.instance;
    }
    private USDKAppCallback appCallback;
    private USDKIAppLoginCallback loginCallback;
    /**
     * Context used by the no-argument getters and by getMode and setMode; it stays null until
     * setContext is called.
     */
    private Context context;
    private int mode = MODE_NORMAL;
    /**
     * These key strings name entries in the stored preferences; renaming any of them leaves values
     * saved under the old name unreachable through this class.
     */
    private static String PREFS_NAME = "USDKUSER";
    private String appIdKey = "KEY_APPID";
    private String appKeyKey = "KEY_APPKEY";
    private String callerPhoneKey = "KEY_CALLERPHONE";
    private String ssidKey = "KEY_SSID";
    private String uidKey = "KEY_UID";
    private String accountIdKey = "KEY_ACOUNTID";
    private String modeKey = "KEY_MODE";
    private static String brandInfoKey = "KEY_BRANDINFO";
    private static String brandContactsKey = "KEY_BRANDCONTACTS";
    /**
     * Cached copies refreshed on every getAppId and getAppKey call; the cached value also serves
     * as the default when the stored key is missing.
     */
    private String appId = "";
    private String appKey = "";

    public String getAppId(Context context) {
        // Example: after setAppId(ctx, "a1") the cache holds "a1", so if the stored entry is later
        // absent the load still returns "a1" rather than "".
        appId = (String) PrefsManager.load(context, PREFS_NAME, appIdKey, appId);
        return appId;
    }

    public String getAppId() {
        if (context == null) {
            // Fallback used only when setContext has not supplied a Context; nothing is read from
            // storage in that case.
            return "USDKdemo";
        }

        return getAppId(context);
    }


    public void setAppId(Context context, String appId) {
        PrefsManager.save(context, PREFS_NAME, appIdKey, appId);
        this.appId = appId;
    }

    public String getAppKey(Context context) {
        appKey = (String) PrefsManager.load(context, PREFS_NAME, appKeyKey, appKey);
        return appKey;
    }

    public void setAppKey(Context context, String appKey) {
        this.appKey = appKey;
        PrefsManager.save(context, PREFS_NAME, appKeyKey, appKey);
    }

    public String getCallerPhone() {
        // Reads through the Context given to setContext.
        return getCallerPhone(context);
    }

    public String getCallerPhone(Context context) {
        // An empty stored value means no phone was set or logout cleared it; it is returned
        // without any decoding.
        String cryptedCallerPhone = (String) PrefsManager.load(context, PREFS_NAME, callerPhoneKey, "");
        if (TextUtils.isEmpty(cryptedCallerPhone)) {
            return "";
        } else {
            // Decoding runs the write chain in reverse, decryptHex first and then base64Decode;
            // unlike getSsid there is no try/catch, so a decoding exception reaches the caller.
            String hexDecodePhone = CryptoUtils.decryptHex(cryptedCallerPhone);
            return com.yx.ytx.call.utils.CryptoUtils.base64Decode(hexDecodePhone);
        }
    }

    public void setCallerPhone(Context context, String callerPhone) {
        try {
            // Empty or null input is stored as a literal empty string, so the getter's empty check
            // short-circuits.
            if (TextUtils.isEmpty(callerPhone)) {
                PrefsManager.save(context, PREFS_NAME, callerPhoneKey, "");
            } else {
                // Encode order must mirror getCallerPhone: base64Encode first, then encryptToHex.
                String base64EncodePhone = com.yx.ytx.call.utils.CryptoUtils.base64Encode(callerPhone);
                String hexEncodePhone = CryptoUtils.encryptToHex(base64EncodePhone);
                PrefsManager.save(context, PREFS_NAME, callerPhoneKey, hexEncodePhone);
            }
        } catch (Exception e) {
            // Failures are only logged; an exception raised before the save leaves the previously
            // stored value in place.
            Logger.error(TAG, "设置主叫手机号出错 e=" + e.getMessage());
        }


    }


    public boolean hasSsid(Context context) {
        // True when the decoded session id is non-empty; a decode failure inside getSsid also
        // gives false, because getSsid then returns "".
        return (!TextUtils.isEmpty(getSsid(context)));
    }

    public String getSsid() {
        return getSsid(context);
    }

    public String getSsid(Context context) {
        // Any exception while loading or decoding is logged and turned into "", which callers
        // treat as having no session.
        try {
            String cryptedSsid = (String) PrefsManager.load(context, PREFS_NAME, ssidKey, "");

            if (TextUtils.isEmpty(cryptedSsid)) {
                return "";
            } else {
                String hexDecodeSsid = CryptoUtils.decryptHex(cryptedSsid);
                return com.yx.ytx.call.utils.CryptoUtils.base64Decode(hexDecodeSsid);
            }
        } catch (Exception e) {
            Logger.error(TAG, "error =" + e.getMessage());
            return "";
        }
    }

    public void setSsid(Context context, String ssid) {
        // Unlike setCallerPhone, there is no try/catch here, so an encoding exception propagates
        // to the caller.
        if (TextUtils.isEmpty(ssid)) {
            PrefsManager.save(context, PREFS_NAME, ssidKey, "");
        } else {
            String ssid64 = com.yx.ytx.call.utils.CryptoUtils.base64Encode(ssid);
            String ssidHex = CryptoUtils.encryptToHex(ssid64);
            PrefsManager.save(context, PREFS_NAME, ssidKey, ssidHex);
        }
    }

    public String getUid() {
        return getUid(context);
    }


    public String getUid(Context context) {
        try {
            String hexencode = (String) PrefsManager.load(context, PREFS_NAME, uidKey, "");
            if (TextUtils.isEmpty(hexencode)) {
                return "";
            } else {
                String base64encode = CryptoUtils.decryptHex(hexencode);
                return com.yx.ytx.call.utils.CryptoUtils.base64Decode(base64encode);
            }
        } catch (Exception e) {
            Logger.error(TAG, "error =" + e.getMessage());
            return "";
        }
    }

    /**
     * There is no empty-input branch here: an empty uid is still passed through base64Encode and
     * encryptToHex before it is saved.
     */
    public void setUid(Context context, String uid) {
        String uid64 = com.yx.ytx.call.utils.CryptoUtils.base64Encode(uid);
        String uidHex = CryptoUtils.encryptToHex(uid64);
        PrefsManager.save(context, PREFS_NAME, uidKey, uidHex);
    }

    /**
     * As with setUid, empty input goes through the encode chain instead of being saved as "".
     */
    public void setAccountId(Context context, String accountId) {
        String id64 = com.yx.ytx.call.utils.CryptoUtils.base64Encode(accountId);
        String idHex = CryptoUtils.encryptToHex(id64);
        PrefsManager.save(context, PREFS_NAME, accountIdKey, idHex);
    }

    public String getAccountId(Context context) {
        try {
            String account = (String) PrefsManager.load(context, PREFS_NAME, accountIdKey, "");
            if (TextUtils.isEmpty(account)) {
                return "";
            } else {
                String base64code = CryptoUtils.decryptHex(account);
                return com.yx.ytx.call.utils.CryptoUtils.base64Decode(base64code);
            }
        } catch (Exception e) {
            Logger.error(TAG, "error =" + e.getMessage());
            return "";
        }
    }

    public int getMode() {
        // The stored value is cast straight to int; -1 comes back when no mode was ever saved, and
        // it overwrites the field's MODE_NORMAL initial value.
        mode = (int) PrefsManager.load(context, PREFS_NAME, modeKey, -1);
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Updates the field and the store together; getMode ignores the field and reads only the
        // store.
        PrefsManager.save(context, PREFS_NAME, modeKey, mode);
    }

    /**
     * Private helpers that also refresh the cached appKey and appId as a side effect of reading
     * them.
     */
    private boolean hasAppKey(Context context) {
        return (!TextUtils.isEmpty(getAppKey(context)));
    }

    private boolean hasAppId(Context context) {
        return (!TextUtils.isEmpty(getAppId(context)));
    }

    public boolean isConfigured(Context context) {
        // both are read so that the cached key and id are refreshed
        boolean hasAppKey = hasAppKey(context);
        boolean hasAppId = hasAppId(context);
        if (hasAppKey && hasAppId) {
            // Configured means both the app key and the app id are non-empty; either one alone is
            // not enough.
            return true;
        } else {
            return false;
        }
    }

    public boolean isLoginAvailable() {
        // Uses the Context held by USDKCallClient, not the one stored here by setContext.
        Context context = USDKCallClient.getInstance().getContext();
        try {
            // The connection state is queried first, so an exception from TcpManager makes the
            // method return false before any stored value is checked.
            boolean isConnected = TcpManager.getInstance().isConnected();
            // All three conditions must hold: app id and key present, a non-empty session id, and
            // a live connection.
            if (isConfigured(context) && hasSsid(context) && isConnected) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public void logout(Context context) {
        // The logout event is counted and reported before any stored credential is cleared.
        EventReporter.getInstance().increment(context, "sdk_logout");
        EventReporter.getInstance().reportEvents(context);
        // Clears the session id, phone, account id and uid; app id, app key, mode and brand data
        // are left untouched, so isConfigured stays true after logout.
        setSsid(context, "");
        setCallerPhone(context, "");
        setAccountId(context, "");
        setUid(context, "");
    }

    public USDKAppCallback getAppCallback() {
        return appCallback;
    }

    public void setAppCallback(USDKAppCallback appCallback) {
        this.appCallback = appCallback;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLoginCallback(USDKIAppLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void onLoginSuccess(final Object data) {
        Logger.info(TAG, "登录成功回调 appLoginCallback=" + loginCallback);
        // The callback is one-shot: this check skips posting when nothing is registered, and the
        // posted task clears the field after use.
        if (loginCallback != null) {
            // Delivery is handed to USDKCallClient.runInMainThread; data is captured as a final
            // parameter so the task can use it later.
            USDKCallClient.getInstance().runInMainThread(new Runnable() {
                @Override public void run() {
                    // Because this runs later on the main thread, a callback set in the meantime
                    // would be the one invoked and then cleared; an earlier result may have
                    // cleared it already.
                    if (loginCallback != null) {
                        loginCallback.onSuccess(data);
                    }
                    loginCallback = null;
                }
            });
        }
    }


    public void onLoginFailed(final Object data) {
        Logger.error(TAG, "登录失败回调 appLoginCallback=" + loginCallback);
        // Mirrors onLoginSuccess: a registered callback gets onFailed at most once, because each
        // posted task clears the field after calling it.
        if (loginCallback != null) {
            USDKCallClient.getInstance().runInMainThread(new Runnable() {
                @Override public void run() {
                    if (loginCallback != null) {
                        loginCallback.onFailed(data);
                    }
                    loginCallback = null;
                }
            });
        }
    }

    /**
     * Stores the brand JSON as given, with null saved as ""; every static brand getter below
     * re-parses this string on each call.
     */
    public static void setBrandInfo(Context context, String brandInfo) {
        if (brandInfo == null) {
            brandInfo = "";
        }
        PrefsManager.save(context, PREFS_NAME, brandInfoKey, brandInfo);
    }

    public static boolean hasCommPermission(Context context) {
        boolean hasCommPermission = false;
        try {
            String jsonStr = (String) PrefsManager.load(context, PREFS_NAME, brandInfoKey, "");
            Logger.info(TAG, "获取品牌通讯录权限 json=" + jsonStr);
            BrandInfo brandInfo = BrandInfo.parse(jsonStr);
            Logger.info(TAG, "获取品牌通讯录权限 brandInfoBean=" + brandInfo);
            // Three guards return false before any flag is read: no parse result, no data section,
            // or an unsuccessful response; only after them does isBrandEnabled decide.
            if (brandInfo == null) {
                Logger.info(TAG, "获取品牌通讯录权限 brandInfoBean=" + brandInfo);
                return false;
            } else if (brandInfo.data == null) {
                Logger.info(TAG, "获取品牌通讯录权限 brandInfoBean.data =" + brandInfo.data);
                return false;
            }
            boolean isSuccess = brandInfo.isSuccess();
            if (!isSuccess) {
                Logger.info(TAG, "获取品牌通讯录权限 isSuccess =" + isSuccess);
                return false;
            } else {
                hasCommPermission = brandInfo.isBrandEnabled();
            }
        } catch (Exception e) {
            // Any exception during load or parse also yields false.
            hasCommPermission = false;
            Logger.error(TAG, "获取品牌通讯录权限异常 e=" + e.getLocalizedMessage());
        }
        return hasCommPermission;
    }


    public static String getBrandContacts(Context context) {
        String brandContacts = null;
        try {
            // Gives "" when nothing is stored; null is returned only if the load throws.
            brandContacts = (String) PrefsManager.load(context, PREFS_NAME, brandContactsKey, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brandContacts;
    }

    public static void setBrandContacts(Context context, String brandContacts) {
        if (brandContacts == null) {
            brandContacts = "";
        }
        PrefsManager.save(context, PREFS_NAME, brandContactsKey, brandContacts);
    }


    public static String getBrandInfoValue(Context context) {
        BrandInfo brandInfo = null;
        String appName = null;
        try {
            String jsonStr = (String) PrefsManager.load(context, PREFS_NAME, brandInfoKey, "");

            brandInfo = BrandInfo.parse(jsonStr);
            // Returns null in the same three cases that make hasCommPermission false; otherwise it
            // returns the app name from the parsed data.
            if (brandInfo == null) {
                return null;
            } else if (brandInfo.data == null) {

                return null;
            } else if (!brandInfo.isSuccess()) {

                return null;
            } else {
                appName = brandInfo.getAppName();
            }
        } catch (Exception e) {

        }
        // An exception is swallowed without logging and leaves appName null.
        return appName;
    }

    //回拨权限
    public static boolean hasCallbackPermission(Context context) {
        boolean hasCallBackPermisson = false;
        BrandInfo brandInfo = null;
        try {
            String jsonStr = (String) PrefsManager.load(context, PREFS_NAME, brandInfoKey, "");

            brandInfo = BrandInfo.parse(jsonStr);
            // Only the parse result is used, with no data or success checks; if parse returns null
            // this call throws and the catch block leaves the result false.
            hasCallBackPermisson = brandInfo.isCbEnabled();
        } catch (Exception e) {
            Logger.error(TAG, "获取回拨权限异常 e=" + e.getLocalizedMessage());
        }
        return hasCallBackPermisson;
    }

    //crm权限
    public static boolean hasCrmPermission(Context context) {

        BrandInfo brandInfo = null;
        boolean isCrmEnable = false;
        try {
            String jsonStr = (String) PrefsManager.load(context, PREFS_NAME, brandInfoKey, "");

            brandInfo = BrandInfo.parse(jsonStr);
            // As with the callback check, a null parse result ends in the catch block and returns
            // false.
            isCrmEnable = brandInfo.isCrmEnabled();

        } catch (Exception e) {
            Logger.error(TAG, "获取CRM权限异常 e=" + e.getLocalizedMessage());
        }
        return isCrmEnable;
    }

    //获取呼叫类型
    public static int getCallType(Context context) {
        BrandInfo brandInfo = null;
        // 0 is returned when loading or parsing fails or the parse result is null; otherwise
        // getCallType decides, with no data or success check.
        int callType = 0;
        try {
            String jsonStr = (String) PrefsManager.load(context, PREFS_NAME, brandInfoKey, "");

            brandInfo = BrandInfo.parse(jsonStr);
            callType = brandInfo.getCallType();


        } catch (Exception e) {
            Logger.error(TAG, "获取CallType异常 e=" + e.getLocalizedMessage());
        }
        return callType;
    }

    public static boolean hasBrandPermission(Context context) {
        BrandInfo brandInfo;
        boolean hasResponse = false;

        try {
            // 获取品牌通讯录权限json str
            String jsonStr = (String) PrefsManager.load(
                    context, PREFS_NAME, brandInfoKey, "");
            brandInfo = BrandInfo.parse(jsonStr);
            // Same guards as hasCommPermission, but the answer comes from isSaveAddressBook
            // instead of isBrandEnabled.
            if (brandInfo == null) {
                Logger.info(TAG, "获取品牌通讯录权限 brandInfoBean="
                        + brandInfo);
                return false;
            } else if (brandInfo.data == null) {
                Logger.info(TAG, "获取品牌通讯录权限 brandInfoBean.data ="
                        + brandInfo.data);
                return false;
            }
            boolean isSuccess = brandInfo.isSuccess();
            if (!isSuccess) {
                Logger.info(TAG, "获取品牌通讯录权限 isSuccess ="
                        + isSuccess);
                return false;
            } else {
                hasResponse = brandInfo.isSaveAddressBook();
            }
        } catch (Exception e) {
            hasResponse = false;
            Logger.error(TAG,
                    "获取品牌通讯录权限异常 e=" + e.getLocalizedMessage());
        }
        return hasResponse;
    }


    public static int getBrandCode(Context context) {
        BrandInfo brandInfo;
        // 0 is the fallback on every failure path: no parse result, no data, an unsuccessful
        // response or an exception.
        int code = 0;

        try {
            // 获取品牌信息json str
            String jsonStr = (String) PrefsManager.load(
                    context, PREFS_NAME, brandInfoKey, "");
            brandInfo = BrandInfo.parse(jsonStr);
            if (brandInfo == null) {
                Logger.info(TAG, "获取品牌Code brandInfoBean="
                        + brandInfo);
                return code;
            } else if (brandInfo.data == null) {
                Logger.info(TAG, "获取品牌Code brandInfoBean.data ="
                        + brandInfo.data);
                return code;
            }
            boolean isSuccess = brandInfo.isSuccess();
            if (!isSuccess) {
                Logger.info(TAG, "获取品牌Code isSuccess ="
                        + isSuccess);
                return code;
            } else {
                code = brandInfo.getAppCode();
            }
        } catch (Exception e) {
            Logger.error(TAG,
                    "获取品牌Code异常 e=" + e.getLocalizedMessage());
        }
        return code;
    }


    public void logUserInfo(Context context) {
        // Each identifier is decoded through its getter before logging; an exception from
        // getCallerPhone is not caught here and ends the method before anything is logged.
        String uid = getUid(context);
        String ssid = getSsid(context);
        String localAccount = getAccountId(context);
        String localPhone = getCallerPhone(context);

        Logger.info("BIZ_BUILD uid = " + uid);
        // the session id is a credential and is not written in clear
        Logger.info("BIZ_BUILD ssid = " + (TextUtils.isEmpty(ssid) ? "" : "***"));
        Logger.info("BIZ_BUILD accountId = " + localAccount);
        Logger.info("BIZ_BUILD phone = " + localPhone);

    }

}
