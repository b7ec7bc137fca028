package com.yx.common.net.interfaces;

/**
 * Result of one request; payload types are left to the implementation.
 */
public interface IHttpRequestCallback {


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
