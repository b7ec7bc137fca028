/*
 * Log-only dial state callback that dialPhoneByUxinSDK installs when the caller passes null. Every
 * event method writes its code and message at info level under this class's simple name and keeps
 * no state. As a result, the caller gets no way to react to failures or to hang-up.
 */
package com.yx.api.dial;

import android.util.Log;

public class USDKIDialStateCallbackDefaultImpl implements USDKIDialStateCallback {
    public String TAG = USDKIDialStateCallbackDefaultImpl.class.getSimpleName();

    @Override
    public void onFail(int code, String msg) {
        Log.i(TAG, "code = " +code + " msg=" +msg);
    }

    @Override
    public void onSystemCall(int code, String msg) {
        Log.i(TAG, "onSystemCall code="+code + "data="+msg);
    }

    @Override
    public void onConnecting(int code, String msg) {
        Log.i(TAG, "onConnecting code="+code + "data="+msg);
    }

    @Override
    public void onRing(int code, String msg) {
        Log.i(TAG, "onRing code="+code + "data="+msg);
    }

    @Override
    public void onTalking(int code, String msg) {
        Log.i(TAG, "onTalking code="+code + "data="+msg);
    }

    @Override
    public void onHangUp(int code, String msg) {
        Log.i(TAG, "onHangUp code="+code + "data="+msg);
    }
}
