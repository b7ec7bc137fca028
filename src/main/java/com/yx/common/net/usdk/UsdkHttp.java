/*
 * Builds and sends the SDK's HTTP requests to a switchable base host, adding a shared, signed set
 * of parameters to each one. When a request fails in production or release builds, it fails over
 * to another reachable host. Endpoint methods fill a parameter map and join getBaseUrl() with a
 * path, then call httpGet or httpPost. Those wrap the caller's callback in a FallbackCallback and
 * hand the request to the shared IHttpRequest. On failure, that wrapper pings the built-in
 * candidate hosts, then the hosts in the backup config; it saves the first reachable one as the
 * current host and replays the request once. The current host is process-wide static state, kept
 * in memory and in preferences, so later requests go to whichever host the last failover chose.
 */
package com.yx.common.net.usdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.yx.common.SdkBuild;
import com.yx.common.account.UserSession;
import com.yx.common.net.bean.result.USDKPreventForceOutBean;
import com.yx.common.net.http.HttpUrlRequest;
import com.yx.common.net.interfaces.IHttpRequest;
import com.yx.common.net.interfaces.IHttpRequestCallback;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.prefs.PrefsManager;
import com.yx.ytx.call.utils.BuildUtils;
import com.yx.ytx.call.utils.NetUtils;
import com.yx.ytx.call.utils.NetworkUtils;
import com.yx.ytx.call.utils.Rc4Utils;
import com.yx.ytx.call.utils.SystemUtils;
import com.yx.ytx.call.utils.usdk.Preconditions;
import com.yx.ytx.call.utils.usdk.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton reached through getInstance(), so every request and every failover replay goes through
 * the one httpRequest field.
 */
public class UsdkHttp {
    private static final String TAG = USDKCallClient.TAG_USDK;
    private static String PREF_NAME = "USDKHTTP";
    private static String KEY_HOST_KEY = "KEY_HOST";
    /**
     * Volatile because the failover path may write it on a different thread from the ones reading
     * it through getBaseUrl(). It stays "" until loaded from preferences or set by saveHost, and
     * with "" the request URLs are just the bare paths.
     */
    public static volatile String currentHost = "";
    /**
     * Separate from the failover candidates. getHostList returns this live list itself, so callers
     * holding it see later setHostList changes.
     */
    private static List<String> hostList = new ArrayList<String>();

    /**
     * Replaces the contents in place rather than swapping the reference, so lists handed out
     * earlier by getHostList see the new entries. A null argument makes addAll throw.
     */
    public static void setHostList(List<String> list) {
        if (hostList != null) {
            hostList.clear();
            hostList.addAll(list);
        }
    }

    /**
     * 获取防封杀候选地址列表
     * @return
     */
    public static List<String> getCandidateHosts() {
        // Builds a fresh list on every call. Only production and release builds get entries; any
        // other build gets an empty list, which matches onFailed running failover only for those
        // two build types.
        List<String> candidateHost = new ArrayList<>();
        int buildType = SdkBuild.getBuildType();
        // The order of entries is the ping priority, because retryWithOtherHost takes the first
        // reachable one.
        if (buildType == SdkBuild.BUILD_PRODUCTION || buildType == SdkBuild.BUILD_RELEASE) {
            candidateHost.add("http://primary.example/");
            candidateHost.add("http://mirror1.example/");
            candidateHost.add("http://mirror2.example/");
            candidateHost.add("http://mirror3.example/");
        }
        return candidateHost;
    }
    public static List<String> getHostList() {
        return hostList;
    }

    /**
     * The relative paths below are appended straight to getBaseUrl(), so they rely on the stored
     * host ending in '/', as the candidate hosts do.
     */
    public static String audioDevicePath = "sdk/get_audiodevice";
    public static String dataReportPath = "sdk/data_report";
    public static String actionReportPath = "action_report";
    public static String getAddrPath = "get_addr";
    public static String registerPath = "ams/reg";

    public static String updateUserPropertyPath = "/ams/updateUserProperty";

    public static String authCodeLoginPath = "ams/authcodelogin";
    public static String getAuthCodePath = "ams/getauthcode";
    public static String refreshSsidPath = "ams/refreshssid";
    public static String queryUserPropertyPath = "ams/queryUserProperty";


    public static String appBaseInfoPath = "ams/getAppBaseInfo";
    public static String vbContactsPath = "ams/getVbContacts";

    public static String sdkYcbPath = "rms/sdkycb";

    /**
     * Absolute address that ignores the base host, so queryCrm requests do not follow host
     * switches, though a failure still triggers failover.
     */
    public static String crmUrl = "http://203.0.113.10:8780/getCrm";
    /**
     * Absolute address of the backup host config. fetchBackupConfig reads it asynchronously, and
     * the failover path reads it synchronously through readBackupConfig.
     */
    public static final String BACKUP_URL = "http://config-backup.example/sdkbak";

    /**
     * Shared by all requests and used directly by FallbackCallback, which as an inner class
     * reaches this field to replay failed requests.
     */
    IHttpRequest httpRequest = new HttpUrlRequest();

    private UsdkHttp() {
    }

    /**
     * Holder idiom: INSTANCE is created the first time getInstance() runs, and class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final UsdkHttp INSTANCE = new UsdkHttp();
    }

    public static UsdkHttp getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 检测服务器Ping能否可达
     *
     * @param context
     * @param host
     * @return
     */
    public static boolean isHostReachable(Context context, String host) {
        // Plain concatenation, so host must end in '/': a host ending in "example/" gives
        // "example/ping".
        String url = host + "ping";
        boolean reached = getInstance().pingHost(context, url);
        return reached;
    }

    /**
     * 使用底层的HttpRequest 检测Ping能否可达
     *
     * @param context
     * @param url
     * @return
     */
    private boolean pingHost(Context context, String url) {
        // The boolean is whatever pingGet reports. The failover code calls this in a loop and
        // waits for each answer.
        boolean reached = httpRequest.pingGet(context, url);
        return reached;
    }
    public static void fetchBackupConfig(Context context,  IUSDKHttpCallback callback) {
        // Null context or callback is rejected through Preconditions before any request is built.
        if (context == null || callback == null) {
            Preconditions.throwIllegalArgument("context or callback is null");
        }
        Map<String, Object> params = new HashMap<>();
        // Even with an empty map the query string is not empty, because httpGet adds the common
        // signed parameters first.
        getInstance().httpGet(context, BACKUP_URL, params, callback, false);

    }

    public static String readBackupConfig(Context context) {
        // Blocking read through getString. It is used inside failover to get the backup host list.
        String jsonStr = readConfigString(context, BACKUP_URL);
        return jsonStr;

    }

    public static String readConfigString(Context context, String url) {
        String backupJsonStr = getInstance().fetchString(context, url);
        return backupJsonStr;
    }


    /**
     * 查询商务信息
     * @param context
     * @param did
     */
    public static void queryCrm(Context context, String did, IUSDKHttpCallback callback) {
        if (context == null || callback == null) {
            Preconditions.throwIllegalArgument("context or callback is null");
        }
        Map<String, Object> params = new HashMap<>();
        String url = crmUrl;
        params.put("id", did);
        // Asynchronous GET to the absolute crmUrl, carrying the common signed parameters next to
        // "id".
        getInstance().httpGet(context, url, params, callback, false);
    }

    /**
     * 回拨编码
     * @param context
     * @param phoneNumber 目标号码
     * @param mt
     * @param tapeflag
     * @param callback
     */
    public static void reportCalled(Context context, String phoneNumber, int mt, int tapeflag, IUSDKHttpCallback callback) {
        if (context == null || callback == null) {
            Preconditions.throwIllegalArgument("context or callback is null");
        }
        Map<String, Object> params = new HashMap<>();
        String url = getBaseUrl() + UsdkHttp.sdkYcbPath;
        try {
            // If getSsid returns null, URLEncoder.encode throws NullPointerException; the catch
            // below then reports it through the callback.
            String token = URLEncoder.encode(UserSession.getInstance().getSsid(context), "utf-8");
            params.put("token", token);
            // The target number is RC4-encrypted and hex-encoded, so the request carries only the
            // hex string, never the plain number.
            String rcCalleld = Rc4Utils.rc4EncryptStringToHex(phoneNumber, "YOUR_RC4_KEY");
            Logger.info(TAG, "rc_called=" + rcCalleld);
            params.put("called", rcCalleld);
            params.put("mt", mt);
            params.put("tapeflag", tapeflag);
            getInstance().httpPost(context, url, params, callback, false);
        } catch (Exception e) {
            Logger.error(TAG, "回拨编码token异常 e=" + e.getLocalizedMessage());
            callback.onFailed(e.getLocalizedMessage());
        }
    }

    /**
     * 获取 VbContacts
     *
     * @param context  上下文对象
     * @param callback 回调对象
     */
    public static void fetchVbContacts(Context context, IUSDKHttpCallback callback) {
        if (context == null || callback == null) {
            Preconditions.throwIllegalArgument("context or callback is null");
        }
        Map<String, Object> params = new HashMap<>();
        String url = getBaseUrl() + UsdkHttp.vbContactsPath;
        // sync=true makes httpPost use postSync instead of post.
        getInstance().httpPost(context, url, params, callback, true);

    }

    /**
     * 获取应用基础信息
     *
     * @param context
     * @param callback
     */
    public static void fetchAppBaseInfo(Context context, IUSDKHttpCallback callback) {
        if (context == null || callback == null) {
            Preconditions.throwIllegalArgument("context or callback is null");
        }
        Map<String, Object> params = new HashMap<>();
        String url = getBaseUrl() + UsdkHttp.appBaseInfoPath;
        getInstance().httpPost(context, url, params, callback, true);
    }

    /**
     * 查询用户属性
     *
     * @param context
     * @param callback
     */
    public static void queryUserProperty(Context context, int showSide, String appId, String phone, String uid, IUSDKHttpCallback callback) {
        // No null checks here. buildCommonParams later overwrites "uid" with the session caller
        // phone whenever that phone is non-empty.
        Map<String, Object> params = new HashMap<>();
        String url = getBaseUrl() + UsdkHttp.queryUserPropertyPath;
        params.put("showSide", showSide);
        params.put("phone", phone);
        params.put("uid", uid);
        getInstance().httpGet(context, url, params, callback, false);
    }

    /**
     * 上报设备型号和系统版本，获取音频设备配置
     *
     * @param context  上下文对象
     * @param callback 回调
     */
    public void reportDeviceInfo(Context context, IUSDKHttpCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        String url = UsdkHttp.getBaseUrl() + UsdkHttp.audioDevicePath;
        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            // Spaces are stripped from the model, so "Pixel 7" is sent as "Pixel7". An empty or
            // null model skips this step and is put as it stands.
            try {
                model = model.replace(" ", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("model", model);

        // Appending "" turns the SDK level into a string parameter.
        params.put("apilevel", BuildUtils.getSdkVersion(context) + "");
        // This path also makes buildCommonParams send Build.BRAND as "brand" instead of the app
        // id.
        httpGet(context, url, params, callback, false);
    }

    /**
     * 数据上传服务器
     *
     * @param context
     * @param msg
     * @param callback
     */
    public void reportData(Context context, String msg, IUSDKHttpCallback callback) {
        // An empty msg counts as a caller error and throws rather than going to the callback.
        if (context == null || callback == null || TextUtils.isEmpty(msg)) {
            throw new IllegalArgumentException("callbackk=" + callback + "  context=" + context);
        }
        Map<String, Object> params = new HashMap<String, Object>();
        String url = UsdkHttp.getBaseUrl() + UsdkHttp.dataReportPath;
        params.put("msg", msg);
        // Sent with sync=true, so postSync is used.
        httpPost(context, url, params, callback, true);
    }

    /**
     * 请求 get_addr 接口
     */
    public void fetchAddr(Context context, IUSDKHttpCallback callback) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("callbackk=" + callback + "  context=" + context);
        }
        // Always takes the synchronous path.
        requestAddr(context, callback, true);
    }

    public void registerAccount(Context context, String phone, String accountId, IUSDKHttpCallback callback) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("callbackk=" + callback + "  context=" + context);
        }
        // An empty accountId is reported through the callback, and the method returns before
        // saving anything or sending a request.
        if (TextUtils.isEmpty(accountId)) {
            callback.onFailed("accountId is null ");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();

        String url = UsdkHttp.getBaseUrl() + UsdkHttp.registerPath;

        String key = "accountid";
        String value = accountId;
        params.put(key, value);
        // accountId is saved to preferences before the request goes out, so it stays saved even if
        // registration fails.
        PrefsManager.save(context, key, key, value); // 存储偏好

        key = "phone";
        value = phone;
        // Unlike registerAccountWithProfile, phone is put as it stands, with no URL encoding and
        // no empty check.
        params.put(key, value);

        httpGet(context, url, params, callback, false);
    }


    /**
     * 注册时同时提交昵称和头像
     *
     * @param context
     * @param phone
     * @param accountId
     * @param nickName
     * @param imgUrl
     * @param callback
     */
    public void registerAccountWithProfile(Context context, String phone, String accountId, String nickName, String imgUrl, IUSDKHttpCallback callback) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("accountId = null or  context = " + context + "  or callback = null");
        }
        if (TextUtils.isEmpty(accountId)) {
            callback.onFailed("accountId is null ");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        String url = UsdkHttp.getBaseUrl() + UsdkHttp.registerPath;
        String key = "accountid";
        String value = accountId;

        try {
            // If UTF-8 encoding throws, the error is only printed and the key is left out of the
            // map.
            params.put(key, URLEncoder.encode(value, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Preferences keep the raw accountId, not the URL-encoded value placed in the request.
        PrefsManager.save(context, key, key, value); // 存储偏好

        key = "phone";
        value = phone;
        try {
            // phone, nickname and imgurl are added only when non-empty, so missing values are left
            // out of both the query and the signature.
            if (!TextUtils.isEmpty(value)) {
                params.put(key, URLEncoder.encode(value, "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        key = "nickname";
        value = nickName;
        if (!TextUtils.isEmpty(value)) {
            try {
                params.put(key, URLEncoder.encode(value, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        key = "imgurl";
        value = imgUrl;
        if (!TextUtils.isEmpty(value)) {
            try {
                params.put(key, URLEncoder.encode(value, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        httpGet(context, url, params, callback, false);
    }

    /**
     * @param context
     * @param accountId 客户端账号
     * @param nickName  用户昵称
     * @param imgUrl    头像的url
     */
    public void updateUserProperty(Context context, String accountId, String nickName, String imgUrl, IUSDKHttpCallback callback) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("accountId = null or  context = " + context + "  or callback = null");
        }
        // Same empty-accountId rule as registration: the callback gets the failure and no request
        // is sent.
        if (TextUtils.isEmpty(accountId)) {
            callback.onFailed("accountId is null ");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        String url = UsdkHttp.getBaseUrl() + UsdkHttp.updateUserPropertyPath;
        // Keys here are camelCase, while registration uses lowercase keys.
        String key = "accountId";
        String value = accountId;

        try {
            params.put(key, URLEncoder.encode(value, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        key = "nickName";
        value = nickName;
        if (!TextUtils.isEmpty(value)) {
            try {
                params.put(key, URLEncoder.encode(value, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Unlike registration, an empty nickName is still sent as "", so the key is always
            // present.
            params.put(key, "");
        }

        key = "imgUrl";
        value = imgUrl;
        if (!TextUtils.isEmpty(value)) {
            try {
                params.put(key, URLEncoder.encode(value, "utf-8"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // An empty imgUrl is also sent as "" so the server always receives the key.
            params.put(key, "");
        }
        httpGet(context, url, params, callback, false);
    }

    /**
     * Passes the sync flag through to httpGet to choose between getSync and get.
     */
    private void requestAddr(Context context, IUSDKHttpCallback callback, boolean sync) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("callbackk=" + callback + "  context=" + context);
        }
        Map<String, Object> params = new HashMap<String, Object>();
        String url = UsdkHttp.getBaseUrl() + UsdkHttp.getAddrPath;
        httpGet(context, url, params, callback, sync);

    }

    /**
     * ACTION REPORT API
     */
    public void reportEvent(Context context, String msg, IUSDKHttpCallback callback) {
        // An empty event msg throws rather than reaching the callback.
        if (context == null || callback == null || TextUtils.isEmpty(msg)) {
            throw new IllegalArgumentException("callbackk=" + callback + "  event=" + msg + "  context=" + context);
        }

        Map<String, Object> params = new HashMap<String, Object>();
        // This exact URL makes buildCommonParams send pv="4" instead of the default.
        String url = UsdkHttp.getBaseUrl() + UsdkHttp.actionReportPath;
        params.put("msg", msg);

        httpPost(context, url, params, callback, false);
    }

    /**
     * Adds the common parameters to the caller's own map, so the map passed in is changed by this
     * call.
     */
    public void httpGet(Context context, String url, Map<String, Object> params, IUSDKHttpCallback callback, boolean sync) {
        addCommonParams(context, url, params);
        String paramsStr = NetUtils.buildQuery(params);
        // The "?" is added only when the built query is non-empty.
        if (!TextUtils.isEmpty(paramsStr)) {
            url = url + "?" + paramsStr;
        }
        // The wrapper stores the final URL, query included, and the failover later takes the path
        // for the new host from it.
        FallbackCallback fallbackCallback = new FallbackCallback(callback);
        fallbackCallback.setContext(context);
        fallbackCallback.setPost(false);
        fallbackCallback.setSync(sync);
        fallbackCallback.setUrl(url);
        // sync picks the blocking getSync over the asynchronous get; both report through the same
        // wrapper.
        if (sync) {
            httpRequest.getSync(context, url, fallbackCallback);
        } else {
            httpRequest.get(context, url,  fallbackCallback);
        }
    }

    /**
     * For POST the parameters stay in the body map rather than the URL, and the wrapper keeps that
     * same map so a replay resends it.
     */
    private void httpPost(Context context, String url, Map<String, Object> params, IUSDKHttpCallback callback, boolean sync) {
        buildCommonParams(context, url, params);
        FallbackCallback fallbackCallback = new FallbackCallback(callback);
        fallbackCallback.setContext(context);
        fallbackCallback.setParams(params);
        fallbackCallback.setPost(true);
        fallbackCallback.setSync(sync);
        fallbackCallback.setUrl(url);


        if (sync) {
            httpRequest.postSync(context, url, params, fallbackCallback);
        } else {
            httpRequest.post(context, url,  params, fallbackCallback);
        }
    }

    /**
     * A new instance is made per request. needPreventForceOut starts true and is cleared just
     * before the replay, so a request fails over at most once and a second failure goes straight
     * to the caller.
     */
    private class FallbackCallback implements IHttpRequestCallback {
        private IUSDKHttpCallback callback;
        private boolean sync;
        private boolean post;
        private Context context;
        private String url;
        private Map<String, Object> params;
        private boolean needPreventForceOut = true;

        public FallbackCallback(IUSDKHttpCallback httpCallback) {
            callback = httpCallback;
        }

        @Override
        public void onSuccess(Object res) {
            // Passes the result through unchanged, whether it comes from the first attempt or the
            // replay.
            callback.onSuccess(res);
        }

        @Override
        public void onFailed(Object res) {
            int buildType = SdkBuild.getBuildType();
            Logger.info(TAG, "BIZ_PFO 是否进入防封杀处理逻辑 build=" + buildType +" needPreventForceOut="+needPreventForceOut);
            // Failover runs only for production and release builds; any other build forwards the
            // failure at once.
            if (buildType == SdkBuild.BUILD_PRODUCTION || buildType == SdkBuild.BUILD_RELEASE) {
                // False only after a replay has started, which stops the replay's own failure from
                // triggering another failover.
                if (!needPreventForceOut) {
                    callback.onFailed(res);
                    return;
                }
                /**
                 * 0.判断网络是否可用
                 * 1.取候选列表对host进行ping
                 * 2.取备份的地址
                 * 3.对地址进行ping
                 * 4.拼接路径后使用此备份地址访问
                 */
                retryWithOtherHost(res);
            } else {
                callback.onFailed(res);
            }
        }

        /**
         * Does all its pinging and the backup config read synchronously on the thread that
         * delivered the failure, so that thread is blocked until a host is found or all are tried.
         */
        private void retryWithOtherHost(Object res) {
            try {
                String canUseHostServe = null;
                Logger.info(TAG, "BIZ_PFO 进入防封杀处理逻辑 ");
                int netType = NetworkUtils.getNetworkType2(context);
                // With no network type detected there is nothing worth pinging, so the original
                // failure is reported.
                if (netType == NetworkUtils.NETWORK_UNKNOWN) {
                    Logger.info(TAG, "BIZ_PFO 防封杀处理逻辑退出 netType=" + netType);
                    callback.onFailed(res);
                    return;
                }
                //取候选列表对host进行ping
                List<String> candidateHost = UsdkHttp.getCandidateHosts();
                if (candidateHost != null && candidateHost.size() > 0) {
                    for (int i = 0; i < candidateHost.size(); i++) {
                        String candidateURL = candidateHost.get(i);

                        // Substring match against the failed URL skips the host that just failed.
                        // If the URL starts with the first candidate, the second candidate is
                        // pinged first.
                        if (url.contains(candidateURL)) {//如果URL已经包含候选列表地址，就不需要进行后面的检测了，直接进入下一轮的候选地址检测
                            Logger.info(TAG, "BIZ_PFO 防封杀 contains url =" + url+" host="+candidateURL);
                            continue;
                        }
                        boolean canPing = UsdkHttp.isHostReachable(context, candidateURL);
                        if (canPing) { //如果连通
                            canUseHostServe = candidateURL;
                            break;
                        }
                    }
                }

                //取备份的地址
                //3.对地址进行ping
                //4.拼接路径后使用此备份地址访问
                if (TextUtils.isEmpty(canUseHostServe)) {
                    // The backup config is fetched only when no built-in candidate answers. Any
                    // exception while reading or parsing it falls to the catch and reports the
                    // original failure.
                    String backupJsonStr = UsdkHttp.readBackupConfig(context);
                    USDKPreventForceOutBean preventForceOutBean = USDKPreventForceOutBean.getUSDKPreventForceOutBean(backupJsonStr);
                    List<String> httpServeList = preventForceOutBean.getHttpserver();
                    if (httpServeList != null && httpServeList.size() > 0) {
                        for (int i = 0; i < httpServeList.size(); i++) {
                            String candidateURL = httpServeList.get(i);
                            // Same rule as the built-in list: the host already used by the failed
                            // URL is not pinged again.
                            if (url.contains(candidateURL)) {//如果URL已经包含候选列表地址，就不需要进行后面的检测了，直接进入下一轮的候选地址检测
                                Logger.info(TAG, "BIZ_PFO 防封杀 contains url =" + url+" host="+candidateURL);
                                continue;
                            }
                            boolean canPing = UsdkHttp.isHostReachable(context, candidateURL);
                            if (canPing) { //如果连通
                                canUseHostServe = candidateURL;
                                break;
                            }
                        }
                    }
                }

                // No reachable host in either list, so the caller gets the original failure
                // result.
                if (TextUtils.isEmpty(canUseHostServe)) {
                    Logger.info(TAG, "BIZ_PFO 防封杀处理逻辑退出 canUseHostServe=" + canUseHostServe);
                    callback.onFailed(res);
                } else {
                    // Saved before the replay, so later getBaseUrl() calls use this host even if
                    // the replay fails.
                    UsdkHttp.saveHost(context, canUseHostServe);
                    /**
                     * 拼接路径后使用此备份地址访问
                     */
                    String path = NetUtils.getUrlFile(url);// 取后缀路径
                    // Drops the host's trailing '/' so that a path from getUrlFile beginning with
                    // '/' does not produce "//".
                    if (canUseHostServe.endsWith("/")) {
                        StringBuffer buffer = new StringBuffer(canUseHostServe);
                        buffer.delete(canUseHostServe.length() - 1, canUseHostServe.length());
                        canUseHostServe = buffer.toString();
                    }
                    String newUrl = canUseHostServe + path; //拼接出新的URL
                    Logger.info(TAG, "BIZ_PFO 防封杀处理逻辑 canUseHostServe=" + canUseHostServe + "  path=" + path +"  newUrl="+newUrl);
                    //从URL上获得路径后使用canUseHostServe,拼接后使用新的URL进行访问
                    needPreventForceOut = false;
                    // The replay is always synchronous, whatever the original sync flag, and it
                    // passes this same wrapper so its result reaches the caller through onSuccess
                    // or onFailed.
                    if (post) {
                        httpRequest.postSync(context, newUrl, params, this);
                    } else {
                        httpRequest.getSync(context, newUrl, this);
                    }
                }

            } catch (Exception e) {
                // Any exception during failover is logged, and the caller receives the original
                // failure result rather than the exception.
                Logger.error(TAG, "BIZ_PFO 防封杀处理逻辑异常 e=" + e.getLocalizedMessage());
                callback.onFailed(res);
            }
        }

        /**
         * These setters must run before the request is issued, because onFailed and
         * retryWithOtherHost read the stored values.
         */
        public void setContext(Context context) {
            this.context = context;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setParams(Map<String, Object> params) {
            this.params = params;
        }

        public void setSync(boolean sync) {
            this.sync = sync;
        }

        public void setPost(boolean post) {
            this.post = post;
        }
    }

    private String fetchString(Context context, String url) {
        // Blocking fetch of the response body as a string, used for the backup config.
        return httpRequest.getString(context, url);
    }

    private void addCommonParams(Context context, String url, Map<String, Object> params) {
        buildCommonParams(context, url, params);
    }

    /**
     * Changes the passed map in place. The signature is added last, so it covers both the caller's
     * parameters and every common one put before it.
     */
    private void buildCommonParams(Context context, String url, Map<String, Object> params) {
        if (params == null) {
            return;
        }
        params.put("p", UserSession.getInstance().getAppId(context));
        params.put("v", USDKCallClient.UXIN_CALL_SDK_VERSION);
        String pv = USDKCallClient.PV;
        // The match is on the full URL, so only URLs built as getBaseUrl() plus actionReportPath
        // get pv="4"; every other URL keeps USDKCallClient.PV.
        if (url.equals(UsdkHttp.getBaseUrl() + UsdkHttp.actionReportPath)) {
            pv = "4";
        }

        params.put("pv", pv);
        params.put("u", USDKCallClient.UXIN_CALL_SDK_U);
        // "brand" carries the app id, except on the audio device URL, where the device brand is
        // sent instead.
        String brand = UserSession.getInstance().getAppId(context);
        if (url.equals(UsdkHttp.getBaseUrl() + UsdkHttp.audioDevicePath)) {
            brand = Build.BRAND;
        }

        params.put("brand", brand);
        // A non-empty caller phone overwrites any "uid" the endpoint method put earlier.
        String uid = UserSession.getInstance().getCallerPhone(context);
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        // A new random value per request, so even two identical calls differ in query and
        // signature.
        params.put("sn", SystemUtils.generateRandomId());
        try {
            // If encoding the OS release throws, the error is printed and "osv" is left out.
            params.put("osv", URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("appv", USDKCallClient.UXIN_CALL_SDK_VERSION);
        params.put("apiv", "1"); //当前API协议版本号
        params.put("appid", UserSession.getInstance().getAppId(context));
        String packageName = BuildUtils.getPackageName(context);
        try {
            params.put("bid", URLEncoder.encode(packageName, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("bid", packageName);
        // Signed with the session app key over the whole map. Any parameter added after this line
        // is not covered by the signature.
        params.put("sign", SignUtils.signMap(params, UserSession.getInstance().getAppKey(context)));
    }

    /**
     * 从本地偏好中读取最新一次获取的SDK连接服务器地址
     *
     * @param context
     * @return
     */
    public static String loadCurrentHost(Context context) {
        // The in-memory value wins. Preferences are read only while currentHost is empty.
        if (!TextUtils.isEmpty(currentHost)) {
            return currentHost;
        }
        String tmpHost = (String) PrefsManager.load(context, PREF_NAME, KEY_HOST_KEY, "");
        // An empty stored value leaves currentHost as it was, so the result can still be "".
        if (!TextUtils.isEmpty(tmpHost)) {//如果从偏好设置中能读到，才去替换当前地址
            currentHost = tmpHost;
        }
        return currentHost;
    }

    public static String getBaseUrl() {
        Context context = UserSession.getInstance().getContext();
        // Without a session context, preferences cannot be read, so only the in-memory host,
        // possibly "", is returned.
        if (context == null) {
            return currentHost;
        }
        return loadCurrentHost(context);
    }

    /**
     * 保存最新一次获取的SDK连接服务器地址
     * @param context
     * @param host  SDK连接服务器地址
     */
    public static void saveHost(Context context, String host) {
        // Memory is updated before the preference write, so this process sees the new host at
        // once.
        currentHost = host;
        PrefsManager.save(context, PREF_NAME, KEY_HOST_KEY, host); // 存储偏好
    }
}
