package com.yx.login;

/**
 * 首次登陆回调
 */
public interface USDKLoginCallBack {
    /**
     * 首次登陆回调
     * @param loginResult
     *            登录结果，失败时为"1"
     */
    public void loginResult(String loginResult);
}
