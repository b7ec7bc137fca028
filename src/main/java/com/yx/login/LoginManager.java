package com.yx.login;

import android.content.Context;
import android.text.TextUtils;

import com.yx.login.util.LoginUtil;
import com.yx.ytx.call.utils.NetworkUtils;

/**
 * 登录接口实现：获取验证码、验证码登录、检查登录
 *
 */
public class LoginManager implements USDKLoginInterface {

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialisation
     * makes that thread-safe without locking.
     */
    private static class SingletonHolder {
        private static final LoginManager INSTANCE = new LoginManager();
    }

    public static LoginManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * 登录声播通ac,获取验证码
     *
     * @param context    上下文
     * @param key        签名的key
     * @param accountId  用户id
     * @param appId      申请的appid
     * @param phone      手机号
     * @param callback   结果返回
     */
    @Override
    public void reqeustIdentifyCode(Context context, String key, String accountId, String appId, String phone,
                                    USDKRequestIdentifyCallBack callback) {
        // 检查网络
        if (!NetworkUtils.isConnected(context)) {
            // 网络不可用
            callback.identifyResult("1");
            // Failure is reported synchronously on the caller's thread before any request starts,
            // so callbacks must be able to run immediately.
            return;
        }
        // 检查参数
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(phone)) {
            callback.identifyResult("1");
            return;
        }
        // From here the callback is invoked by LoginUtil, not by this method.
        LoginUtil.identifyAsync(context, key, accountId, appId, phone, callback);
    }

    /**
     * 登录声播通ac,获取用户
     *
     * @param context    上下文
     * @param key        签名的key
     * @param accountId  用户id
     * @param appId      申请的appid
     * @param phone      手机号
     * @param identifyCode  申请的验证码
     * @param callback   登录结果返回
     */
    @Override
    public void userLogin(Context context, String key, String accountId, String appId, String phone, String identifyCode,
                          USDKLoginCallBack callback) {
        // 检查网络
        if (!NetworkUtils.isConnected(context)) {
            // 网络不可用
            callback.loginResult("1");
            return;
        }

        // 检查参数
        if (TextUtils.isEmpty(accountId)) {
            callback.loginResult("1");
            return;

        }
        if (TextUtils.isEmpty(phone)) {
            callback.loginResult("1");
            return;
        }
        // identifyCode is not checked here and is passed through as given.
        LoginUtil.loginAsync(context, key, accountId, appId, phone, identifyCode, callback);
    }



    /**
     * 检查app是否登录声播通 AC
     */
    public boolean checkLogin(Context context, String key, String accountId, String appId,
                              String ssid) {
        // Unlike the other two methods, there is no network or empty-value check, and the result
        // comes straight from LoginUtil.
        return LoginUtil.refreshSsid(context, key, accountId, appId, ssid);
    }

}
