package com.yx.support;

import com.yx.common.interfaces.USDKCallBack;
import com.yx.common.net.interfaces.IUSDKHttpCallback;

/** The one outcome of an SDK call that answers through USDKCallBack or IUSDKHttpCallback. */
public class Outcome implements USDKCallBack, IUSDKHttpCallback {

    /** "success <result>" or "failed <result>"; null until it arrives. */
    public volatile String value;

    @Override
    public void onSuccess(Object result) {
        value = "success " + result;
    }

    @Override
    public void onFailed(Object result) {
        value = "failed " + result;
    }

    /** The successful result as it arrived: the raw body for an HTTP call. */
    public String body() {
        // Only valid after a success; it throws while value is still null.
        return value.substring("success ".length());
    }
}
