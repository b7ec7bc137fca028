package com.yx.login;

import android.content.Context;

/**
 * Both calls report through callbacks, and "1" means failure.
 */
public interface USDKLoginInterface {


    /**
     * 获取验证码，结果通过 callback 返回
     */
    public void reqeustIdentifyCode(Context context, String key, String accountId, String appId, String phone,
            USDKRequestIdentifyCallBack callback);

    /**
     * 用验证码登录，结果通过 callback 返回
     */
    public void userLogin(Context context, String key, String accountId, String appId, String phone,
            String identifyCode, USDKLoginCallBack callback);

}
