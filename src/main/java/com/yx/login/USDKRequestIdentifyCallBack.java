package com.yx.login;

/**
 * 获取首次登录验证码回调
 */
public interface USDKRequestIdentifyCallBack {
    /**
     * @param ftoken
     *            获取结果，失败时为"1"
     */
    public void identifyResult(String ftoken);
}
