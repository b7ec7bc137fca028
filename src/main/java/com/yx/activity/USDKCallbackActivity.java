/*
 * Starts a server-placed callback to the number passed in, and offers the system dialer if that
 * request fails. go2USDKCallbackActivity packs the number, mt and recording flag into intent
 * extras. onCreate reads them back through isLegal, builds the screen and registers a ringing
 * listener that closes the page. It then calls reuqestCallback, whose HTTP result either only logs
 * success or goes to requestCallbackOnFailed. onDestroy unregisters the listener.
 */
package com.yx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yx.common.account.UserSession;
import com.yx.common.bean.ResultCallbackBean;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.net.usdk.UsdkHttp;
import com.yx.receiver.USDKTelListener;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.utils.CallDialer;
import com.yx.ytx.call.utils.DialogHelper;
import com.yx.ytx.call.utils.ResourceUtils;
import com.yx.ytx.call.utils.usdk.Preconditions;

public class USDKCallbackActivity extends Activity {

    private static final String TAG = USDKCallClient.TAG_USDK;

    /**
     * These keys are shared between go2USDKCallbackActivity, which writes the extras, and isLegal,
     * which reads them. Renaming one side without the other makes every launch fail validation.
     */
    private static final String KEY_CALLED = "called";
    private static final String KEY_MT = "mt";
    private static final String KEY_TAPEFLAG = "tapeflag";


    private View contentView;
    private View close;


    private TextView tvShowAppName;


    /**
     * isLegal fills this field and the next two during onCreate, before reportCalled or the
     * fallback dialog read them.
     */
    private String called;
    private int mt;
    /**
     * 录音的状态；1：录音开启， 0：录音关闭
     */
    private int tapeflag;


    private DialogHelper dialog;

    private USDKTelListener telListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Validation runs first because the HTTP request and the fallback dialog both depend on
        // the fields isLegal sets.
        if (!isLegal()) {
            Preconditions.throwIllegalArgument("非法启动回拨");
        }

        contentView = ResourceUtils.inflateLayout(this, "uxin_call_sdk_activity_callback_call");
        setContentView(contentView);

        initView();

        // When the phone rings, onRinging finishes this page. The registration is undone in
        // onDestroy.
        telListener = new USDKTelListener(this);
        telListener.registerListener(new USDKTelListener.USDKOnTelListener() {
            @Override
            public void onRinging() {
                try {
                    Logger.info(TAG, "系统来电， 关掉当前回拨页面");
                    finish();
                } catch (Exception e) {
                    Logger.info(TAG, "关掉当前回拨页面异常 e=" + e.getLocalizedMessage());
                }
            }
        });

        //请求回拨
        reuqestCallback();
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "回拨页面要销毁了。");

        // telListener is still null if onCreate stopped before assigning it, so the check avoids
        // unregistering a listener that was never created.
        if (telListener != null) {
            Logger.info(TAG, "注销来电状态监听");
            telListener.unregisterListener();
        }


        super.onDestroy();
    }

    private void initView() {
        close = ResourceUtils.findViewByName(this, "uxin_sdk_close", contentView);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvShowAppName = (TextView)ResourceUtils.findViewByName(this, "uxin_sdk_appName", contentView);
        // If the brand name is empty, the text view keeps whatever text the layout defines.
        String brandname = UserSession.getBrandInfoValue(this);
        if (!TextUtils.isEmpty(brandname)) {
            String s = "稍后请接听来自［" + brandname + "］的来电";
            tvShowAppName.setText(s);
        }

    }


    private boolean isLegal() {
        try {
            Intent intent = getIntent();
            called = intent.getStringExtra(KEY_CALLED);
            if (TextUtils.isEmpty(called)) {
                return false;
            }

            // The launcher stores mt as a long, so it is read with getLongExtra and then narrowed
            // to int. -100 is the default returned when the extra is absent, and it counts as
            // invalid. For example, an extra of 5L gives mt 5 and true; no extra gives -100 and
            // false.
            mt = (int)intent.getLongExtra(KEY_MT, -100);
            if (mt == -100) {
                return false;
            }

            // Maps the boolean extra onto the 1 (on) or 0 (off) values described for tapeflag.
            if (intent.getBooleanExtra(KEY_TAPEFLAG, false)) {
                tapeflag = 1;
            } else {
                tapeflag = 0;
            }

            return true;
        } catch (Exception e) {
            Logger.error(TAG, "回拨UI 获取参数异常 e=" + e.getLocalizedMessage());

            return false;
        }
    }


    private void reuqestCallback() {
        // Both callbacks reach requestCallbackOnFailed, which posts its work with runOnUiThread,
        // so it can be called from whichever thread UsdkHttp delivers results on.
        UsdkHttp.reportCalled(this, called, mt, tapeflag, new IUSDKHttpCallback() {
            @Override
            public void onSuccess(Object t) {
                try {
                    String json = (String) t;
                    Logger.info(TAG, "json=" + json);

                    ResultCallbackBean resultCallbackBean = ResultCallbackBean.parse(json);
                    // Three cases lead to the fallback dialog: a null parse result, a result that
                    // is not successful, and any exception in the try, such as a result that is
                    // not a String failing the cast.
                    if (resultCallbackBean == null || ! resultCallbackBean.isSuccess()) {
                        //1.如果接口返回值为失败
                        requestCallbackOnFailed();
                    } else {
                        //2.如果接口返回值为成功
                        Logger.info(TAG, "请求回拨成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    requestCallbackOnFailed();
                }
            }

            @Override
            public void onFailed(Object t) {
                try {
                    Logger.info(TAG, "请求回拨失败 result=" + t);
                    //3.如果请求失败

                    requestCallbackOnFailed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * The dialog shows the number. The negative button dismisses it and closes the page; the
     * positive button hands the number to CallDialer but leaves this page open.
     */
    private void requestCallbackOnFailed() {
        Activity activity = USDKCallbackActivity.this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.info(TAG, "请求回拨失败 ");
                    // A new DialogHelper is created and stored on each failure, replacing any
                    // earlier reference.
                    dialog = new DialogHelper(activity);

                    dialog.setTitle("通过系统电话呼叫 ");

                    dialog.setMessage(called);

                    //取消
                    dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            finish();
                        }
                    });

                    //拨打
                    dialog.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                            CallDialer.dial(activity, called);
                        }
                    });

                    dialog.show();

                } catch (Exception e) {
                    Logger.info(TAG, "请求回拨失败 弹对话框失败");
                }
            }
        });

    }


    /**
     * 启动USDKCallbackActivity
     *
     * @return true 启动activity 成功， 否则 false
     */
    public static boolean go2USDKCallbackActivity(Context context, String called, long mt, boolean tapeflag) {
        // Any exception while building or starting the intent is logged and returned as false
        // instead of being thrown to the caller.
        try {
            Intent intent = new Intent(context, USDKCallbackActivity.class);
            intent.putExtra(KEY_CALLED, called);
            // mt must stay a long here: an int stored under this key would not be returned by
            // getLongExtra in isLegal, which would fall back to -100 and reject the launch.
            intent.putExtra(KEY_MT, mt);
            intent.putExtra(KEY_TAPEFLAG, tapeflag);

            context.startActivity(intent);

            return true;
        } catch (Exception e) {
            Logger.error(TAG, "启动回拨activity e=" + e.getLocalizedMessage());

            return false;
        }
    }
}
