package com.yx.common.net.interfaces;

import android.content.Context;

import java.util.Map;

/**
 * HTTP operations; sync variants run on the calling thread and async ones report later through the
 * callback.
 */
public interface IHttpRequest {

    /**
     * 异步GET请求
     *
     * @param context    上下文
     * @param url        请求连接
     * @param usdkIHttpRequestCallback 请求回调
     */
    void get(Context context, String url, IHttpRequestCallback usdkIHttpRequestCallback);

    /**
     * 同步GET请求
     *
     * @param context    上下文
     * @param url        请求连接
     * @param usdkKIHttpRequestCallback 请求回调
     */
    void getSync(Context context, String url, IHttpRequestCallback usdkKIHttpRequestCallback);


    /**
     * 异步Post请求
     */
    void post(Context context, String url, Map<String, Object> map, IHttpRequestCallback usdkIHttpRequestCallback);

    /**
     * Synchronous counterpart of post.
     */
    void postSync(Context context, String url, Map<String, Object> map, IHttpRequestCallback usdkIHttpRequestCallback);

    /**
     * 同步 ping接口
     */
    boolean pingGet(Context context, String url);

    /**
     * Synchronous GET returning the response body as text.
     */
    String getString(Context context, String url);

}
