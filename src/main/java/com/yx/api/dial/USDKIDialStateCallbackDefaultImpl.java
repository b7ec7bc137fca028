package com.yx.api.dial;

import android.util.Log;

/**
 * Fallback used by dialPhoneByUxinSDK when callback is null; every state is only written to
 * logcat.
 */
public class USDKIDialStateCallbackDefaultImpl implements USDKIDialStateCallback {
    public String TAG = USDKIDialStateCallbackDefaultImpl.class.getSimpleName();

    @Override
    public void onFail(int errorCode, String s) {
        Log.i(TAG, "code = " +errorCode + " msg=" +s);
    }

    @Override
    public void onSystemCall(int i, String s) {
        Log.i(TAG, "onSystemCall code="+i + "data="+s);
    }

    @Override
    public void onConnecting(int i, String s) {
        Log.i(TAG, "onConnecting code="+i + "data="+s);
    }

    @Override
    public void onRing(int i, String s) {
        Log.i(TAG, "onRing code="+i + "data="+s);
    }

    @Override
    public void onTalking(int i, String s) {
        Log.i(TAG, "onTalking code="+i + "data="+s);
    }

    @Override
    public void onHangUp(int i, String s) {
        Log.i(TAG, "onHangUp code="+i + "data="+s);
    }
}
