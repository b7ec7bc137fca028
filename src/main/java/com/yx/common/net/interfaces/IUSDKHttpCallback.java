package com.yx.common.net.interfaces;

/**
 * Same contract as IHttpRequestCallback, for SDK-level calls.
 */
public interface IUSDKHttpCallback {

    /**
     * 成功
     *
     * @param data 接口返回数据
     */
    void onSuccess(Object data);

    /**
     * 失败
     *
     * @param msg 失败信息
     */
    void onFailed(Object msg);

}
