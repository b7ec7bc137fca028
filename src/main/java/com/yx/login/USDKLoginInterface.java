package com.yx.login;

import android.content.Context;

/**
 * Both calls report through callbacks, and "1" means failure. Parameter order here differs from
 * LoginManager's override. All parameters are Strings, so the implementation's positions decide
 * meaning.
 */
public interface USDKLoginInterface {


    /**
     * 获取验证码，结果通过 callback 返回
     */
    public void reqeustIdentifyCode(Context context, String baserUrl, String accountId, String apiKey, String accessToken,
            USDKRequestIdentifyCallBack callback);

    /**
     * 用验证码登录，结果通过 callback 返回
     */
    public void userLogin(Context context, String baserUrl, String identifyCode, String accountId, String apiKey,
            String accessToken, USDKLoginCallBack callback);

}
