/*
 * Keeps the activity class names and the incoming-call Bundle that the host app registers, and
 * launches those activities by explicit Intent inside the app's own package. All state lives in
 * one lazily created singleton, so values set through the setters are the ones the start methods
 * later read. startLoginActivity expects setLoginActivity to have been called first, and
 * startOutCallActivity expects setOutCallActivity to have been called first. Each start method
 * packs its data into extras under fixed string keys that the receiving screens read.
 */
package com.yx.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yx.ytx.call.dial.USDKDialParamI;

public class USDKApi {
    private String inCallActivity;
    private String outCallActivity;
    private String loginActivity;

    private Bundle inCallBundle;

    /**
     * Holder idiom: the JVM creates the instance only when getInstance first touches this class,
     * and class initialization makes that creation happen once even across threads.
     */
    private static class SingletonStaticInternalClass {
        private static final USDKApi instance = new USDKApi();
    }

    public static USDKApi getInstance() {
        return SingletonStaticInternalClass.instance;
    }


    /**
     * 呼入的界面
     *
     * @param activity
     * @param bundle
     */
    public void setInCallActivity(String activity, Bundle bundle) {
        // The bundle is kept as given and is later handed back unchanged by getInCallBundle.
        this.inCallActivity = activity;
        inCallBundle = bundle;
    }

    public String getInCallActivity() {
        return inCallActivity;
    }

    /**
     * 外呼的界面
     *
     * @param activity
     * @param bundle
     */
    public void setOutCallActivity(String activity, Bundle bundle) {
        this.outCallActivity = activity;
    }

    public String getOutCallActivity() {
        return outCallActivity;
    }

    /**
     * 登录的界面
     *
     * @param activity
     */
    public void setLoginActivity(String activity) {
        this.loginActivity = activity;
    }


    public Bundle getInCallBundle() {
        return inCallBundle;
    }


    /**
     * This Intent does not set FLAG_ACTIVITY_NEW_TASK. Android requires that flag when an activity
     * is started from a non-Activity Context, so callers should pass an Activity here.
     */
    public void startLoginActivity(final Context context, final String thirdNickName, final String thirdKey, final String appId, final String calledPhone) {

        Intent in = new Intent();
        in.setClassName(context.getPackageName(), loginActivity);
        in.putExtra("USDK_ACT_LOGIN_THIRD_KEY_KEY", thirdKey);
        in.putExtra("USDK_ACT_LOGIN_THIRD_NAME_KEY", thirdNickName);
        in.putExtra("USDK_ACT_LOGIN_THIRD_NAME_APPID", appId);
        in.putExtra("USDK_ACT_LOGIN_CALLED_PHONE_KEY", calledPhone);
        context.startActivity(in);
    }


    public void startOutCallActivity(Context context, USDKDialParamI param) {
        Intent in = new Intent();
        Bundle bundle = new Bundle();
        // NEW_TASK lets this launch work from any Context, such as a Service or the application
        // context.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.setClassName(context.getPackageName(), outCallActivity);
        // With a null param the activity still receives a Bundle, but that Bundle is empty, so the
        // receiver must handle missing phone and nickname.
        if (param != null) {
            String phoneNo = param.getCalledPhone();
            String phoneNickName = param.getCalledNickName();
            bundle.putString("USDK_OUT_CALL_PHONE_NO_KEY", phoneNo);
            bundle.putString("USDK_ACT_OUT_CALL_KEY_CALLEDNICKNAME", phoneNickName);
        }
        // The two strings sit inside a nested Bundle under one key, so the receiver must first get
        // that Bundle and then read the strings from it.
        in.putExtra("USDK_OUT_CALL_BUNDLE_KEY", bundle);
        context.startActivity(in);
    }

}
