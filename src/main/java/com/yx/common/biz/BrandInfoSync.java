/*
 * Fetches the app's brand base info with UsdkHttp.fetchAppBaseInfo inside ThreadPoolManager and
 * checks the response. Only a non-empty response that parses and reports success is saved through
 * UserSession.setBrandInfo, followed by a success report; every other outcome is reported as a
 * failure. syncBrandInfo wraps this with a callback that logs the result and then calls
 * BrandCallLogSync.startSyncIfDue, on success and on failure alike.
 */
package com.yx.common.biz;

import android.content.Context;
import android.text.TextUtils;

import com.yx.common.account.UserSession;
import com.yx.common.account.ThreadPoolManager;
import com.yx.common.bean.BrandInfo;
import com.yx.common.interfaces.USDKCallBack;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.net.usdk.UsdkHttp;
import com.yx.ytx.call.log.Logger;

import static com.yx.ytx.call.client.USDKCallClient.TAG_USDK;

/**
 * 品牌主界面信息同步
 */
public class BrandInfoSync {

    private static final String logTag = TAG_USDK;

    public static void syncBrandInfo(final Context context) {
        USDKCallBack usdkCallBack = new USDKCallBack() {
            @Override
            public void onSuccess(Object resule) {
                Logger.info(logTag, "品牌信息业务处理成功 ");
                // The brand-contacts sync is chained after the info sync whatever the outcome, and that
                // step applies its own permission and interval gate.
                BrandCallLogSync.startSyncIfDue(context);
            }

            @Override
            public void onFailed(Object resule) {
                Logger.info(logTag, "品牌信息业务处理失败 resule=" + resule);
                BrandCallLogSync.startSyncIfDue(context);
            }
        };

        // The wrapper callback runs on the thread that delivers the fetch result, so
        // startSyncIfDue is called from there.
        syncBrandInfoAsync(context,usdkCallBack);
    }


    /**
     * callback may be null; each path checks it before reporting.
     */
    public static void syncBrandInfoAsync(final Context context,final USDKCallBack callback) {

        ThreadPoolManager.executeSingle(new Runnable() {
            @Override
            public void run() {
                Logger.info(logTag, "开始品牌信息业务处");
                UsdkHttp.fetchAppBaseInfo(context, new IUSDKHttpCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        try {
                            // A non-String result throws here and is reported as a failure by the
                            // catch below, which passes on the original object.
                            String result = (String) object;
                            // An empty or unsuccessful result is never saved, with or without a
                            // callback.
                            if (TextUtils.isEmpty(result)) {
                                if (callback != null) {
                                    callback.onFailed(object);
                                }
                                return;
                            }

                            // A null parse result and a parsed response whose isSuccess is false
                            // are handled alike: nothing is stored and the raw object goes to
                            // onFailed.
                            BrandInfo bean = BrandInfo.parse(result);
                            if (bean == null || !bean.isSuccess()) {
                                if (callback != null) {
                                    callback.onFailed(object);
                                }
                                return;
                            }
                            Logger.info(logTag, "品牌业务处 bean=" + bean);

                            // 获取数据成功 保存品牌信息
                            UserSession.setBrandInfo(context, result);

                            // Success is reported only after the raw string is stored, so the
                            // callback sees the new brand info already saved.
                            if (callback != null) {
                                callback.onSuccess(object);
                            }

                        } catch (Exception e) {
                            Logger.error(logTag, "品牌业务处理异常 e=" + e.getLocalizedMessage());
                            if (callback != null) {
                                callback.onFailed(object);
                            }
                        }
                    }

                    @Override
                    public void onFailed(Object object) {
                        // result stays null if object is not a String, so onFailed then receives
                        // null rather than the original object.
                        String result = null;
                        try {
                            result = (String) object;
                            Logger.error(logTag, "品牌业务处失败 json=" + result);
                        } catch (Exception e) {
                            Logger.error(logTag, "品牌业务处理异常 e=" + e.getLocalizedMessage());
                        }
                        if (callback != null) {
                            callback.onFailed(result);
                        }
                    }
                });
            }
        });
    }


}
