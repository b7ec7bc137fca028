/*
 * Runs an outgoing-call screen. On create it plays a waiting tone, builds the call view, registers
 * a phone-state receiver and a dial-state listener on the shared dial manager, and may arm a
 * 30-second check that hangs up if the dial state is still waiting. Dial-state callbacks are
 * posted to the UI thread and handled in one switch that updates the status text, starts the call
 * timer or tears the call down. Teardown frees the timer, manager, notifier and receiver, nulling
 * each one, and the activity finishes one second later through a handler on the main looper. On
 * pause a notification is shown: a calling one before the call is answered and an ongoing one
 * after. On resume both are cancelled.
 */
package com.yx.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.yx.analytics.report.DialState;
import com.yx.common.account.UserSession;
import com.yx.common.biz.TalkUserInfoLoader;
import com.yx.crm.CrmFacade;
import com.yx.crm.USDKCrmAppCallback;
import com.yx.crm.USDKCrmAppCallbackData;
import com.yx.network.tcp.USDKTcpService;
import com.yx.notification.CallNotifier;
import com.yx.receiver.USDKInComingCallReceiver;
import com.yx.widget.InCallUICallBack;
import com.yx.widget.OutCallView;
import com.yx.widget.dialplate.USDKDialPlateOnKeyListener;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.dial.USDKDialManagerDefault;
import com.yx.ytx.call.dial.USDKOnDialStateListenerParam;
import com.yx.ytx.call.dial.interfaces.USDKOnDialStateListener;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.ugo.USDKUGOService;
import com.yx.ytx.call.ugo.USDKUGOServiceImpl;
import com.yx.ytx.call.utils.ViewUtils;
import com.yx.ytx.call.utils.usdk.USDKCallCounter;

import java.lang.ref.WeakReference;

import org.webrtc.voiceengine.AudioPlayer;
import org.webrtc.voiceengine.LinphoneManager;

public class USDKOutCallActivity extends Activity {
    private static final String TAG = USDKCallClient.TAG_USDK;
    /**
     * Delay in milliseconds before finishing. Both the hangup event and doHandup use it, so the
     * final status text stays visible for one second.
     */
    private int DELAY_FINISH_TIME = 1000;
    /**
     * Written through the synchronized setAnswer and read through isAnswer, except in the
     * volume-key log lines. It decides which notification onPause shows and whether timer ticks
     * reach the view.
     */
    private boolean isAnswer = false;// 电话是否接听
    private Context mContext = null;
    /**
     * Bound to the main looper. It is nulled during release, so every use checks it first or sits
     * inside a try.
     */
    private BusinessHandler mBusinessHandler;// 业务处理对象
    private BroadcastReceiver phoneStateReceiver = null;// 呼入电话的广播
    private OutCallView view = null;
    private CallNotifier callNotifier; // 正在通话通知

    private USDKDialManagerDefault dialManager;// 电话管理类
    private String outCallPhone;// 拨打的号码

    private USDKCallCounter callCounter;// 通话计时

    /**
     * Fills the head and name views when the launch bundle carries no nickname.
     */
    public TalkUserInfoLoader showTalkUserInfo =
            new TalkUserInfoLoader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "生命周期onCreate activity = " + this);

        // The tone starts before init, so it is already playing while the dial manager and views
        // are set up.
        AudioPlayer audioPlayer = AudioPlayer.getInstance(this);
        audioPlayer.playerConnectMusic(this);// 播放等待音
        mContext = this;
        init();// 初始化
        // Must run after init, because it reads outCallPhone from initData and the name and head
        // views created in initUI.
        nickNameBiz();
    }
    private void init() {
        // initCore runs first so that mBusinessHandler and dialManager exist before the UI
        // callbacks and sendcheckOTTStateMSG use them.
        initCore();
        initReceiver();
        initData();
        initUI();
        // Arms the no-connection hangup only if the dial state is waiting and the TCP service is
        // not connecting.
        sendcheckOTTStateMSG();
        // Paired with the stop call at the end of releaseResWhenHandup.
        LinphoneManager.getInstance().startProximitySensorForActivity(this);
    }

    /**
     * 注册呼入电话广播
     */
    private void initReceiver() {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("android.intent.action.PHONE_STATE");
        // The instance is kept so that release can unregister it and null it, which lets a second
        // release from onDestroy skip it.
        phoneStateReceiver = new USDKInComingCallReceiver();
        registerReceiver(phoneStateReceiver, intentfilter);
    }

    private void initData() {
        Intent intent = getIntent();
        // nickNameBiz reads the same bundle key again. If the extra or the number is missing,
        // outCallPhone stays null and is passed on as null.
        Bundle bundle = intent.getBundleExtra("USDK_OUT_CALL_BUNDLE_KEY");
        if (bundle != null) {
            outCallPhone = bundle.getString("USDK_OUT_CALL_PHONE_NO_KEY");
        }
    }

    private void initUI() {
        view = new OutCallView(this);
        setContentView(view.getContentView());
        // Mute and speaker requests from the view do nothing once release has nulled dialManager.
        view.setCallBack(new InCallUICallBack() {

            @Override
            public void mute(boolean isMute) {
                if (null == dialManager) {
                    return;
                }
                dialManager.setMute(isMute);
            }

            @Override
            public void speaker(boolean isSpeaker) {
                if (null == dialManager) {
                    return;
                }
                dialManager.setSpeaker(isSpeaker);
            }

            @Override
            public void answer() {

            }

            @Override
            public void hangup() {
                // Clears the pending-dial flag before signalling. doHandup schedules the finish
                // even when the manager is already gone.
                DialState.setPendingDial(false);
                doHandup(USDKUGOServiceImpl.ACTIVITY_ACTION_HANGUP);
            }
        });
        // Dial-plate presses are sent as DTMF tones through DialPlateOnKeyListenerImpl.
        view.setOnKeyListener(new DialPlateOnKeyListenerImpl());
        view.setNetErrorLayout(View.GONE);
        // Initial status text. Connecting, ring and other events replace it later.
        setCallMessage("正在接通...");
        callCounter = new USDKCallCounter();
        // Each tick goes to refreshCallTime, which drops it until the call is marked answered.
        callCounter.setOnCallCounter(new USDKCallCounter.USDKOnCallCounter() {

            @Override
            public void onCallCounter(String time) {
                refreshCallTime(time);
            }
        });
    }

    private void initCore() {
        // The handler holds the activity only weakly, so delayed finish or check messages do not
        // keep a finished activity reachable.
        mBusinessHandler = new BusinessHandler(mContext.getMainLooper(), this);
        dialManager = USDKDialManagerDefault.getInstance();
        // onDialStateListenerImpl is an instance-field initializer, so it already exists when
        // onCreate reaches this point.
        dialManager.registerOnCallStateListener(onDialStateListenerImpl);
        // Each call starts with the speaker off and unmuted. releaseResWhenHandup restores the
        // same settings.
        dialManager.setSpeaker(false);
        dialManager.setMute(false);// 通话默认为非静音状态
        callNotifier = CallNotifier.getInstance();
    }

    USDKOnDialStateListenerImpl onDialStateListenerImpl =
            new USDKOnDialStateListenerImpl();

    /**
     * All five callbacks move to the UI thread and pass the param through unchanged.
     * onCallerListener then dispatches on param.getEventType(), not on which callback fired.
     */
    public class USDKOnDialStateListenerImpl implements
            USDKOnDialStateListener {

        @Override
        public void onTalkingListener(
                final USDKOnDialStateListenerParam param) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCallerListener(param);
                }
            });
        }

        @Override
        public void onHangUpListener(final USDKOnDialStateListenerParam param) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCallerListener(param);
                }
            });
        }

        @Override
        public void onConnectingListener(
                final USDKOnDialStateListenerParam param) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCallerListener(param);
                }
            });
        }

        @Override
        public void onRingListener(final USDKOnDialStateListenerParam param) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCallerListener(param);
                }
            });
        }

        @Override
        public void onStateListener(
                final USDKOnDialStateListenerParam param) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCallerListener(param);
                }
            });
        }
    }

    /**
     * Runs on the UI thread. A null param is logged and ignored.
     */
    private void onCallerListener(final USDKOnDialStateListenerParam param) {
        if (param == null) {
            Logger.info(TAG, "param=" + param);
            return;
        }
        int eventType = param.getEventType();
        int eventReason = param.getEventReason();
        String text = param.getMessage();

        switch (eventType) {
            // The timer starts and the call is marked answered. From then on ticks show in the
            // view, and onPause shows the ongoing notification instead of the calling one.
            case USDKUGOService.ON_TALKING_LISTENER:
                if (null != callCounter) {
                    callCounter.startTimer();
                }
                setAnswer(true);
                break;
            case USDKUGOService.ON_CONNECTING_LISTENER:
                // Reaching the connecting state cancels the pending 30-second check, so a call
                // that connects in time is not hung up by it.
                removecheckOTTStateMSG();
                setCallMessage(text);
                break;
            case USDKUGOService.ON_RING_LISTENER:
                setCallMessage(text);
                break;
            // Terminal event. releaseResWhenHandup unregisters the listener, resets the manager and
            // nulls it before the delayed finish, so later callbacks and key presses see no manager
            // and do nothing. It runs again from onDestroy; its null checks make the second pass
            // skip what was already freed.
            case USDKUGOService.ON_HANGUP_LISTENER:
                if (callCounter != null) {
                    callCounter.stopTimer();
                }
                if (null != dialManager) {
                    dialManager.unregisterOnCallStateListener();
                }
                setCallMessage(text);
                // Must come before releaseResWhenHandup. That method nulls mBusinessHandler, after
                // which finishActivityDelay would throw inside its try, and the catch would leave
                // the activity open.
                finishActivityDelay(DELAY_FINISH_TIME);
                // 释放资源
                releaseResWhenHandup();
                break;
            case USDKUGOService.ON_OTHER_LISTENER:
                // The event reason toggles the network-error layout. Any other reason shows the
                // event text instead.
                if (eventReason == USDKUGOService.EVENT_ANSWERED_NET_ERROR_VISIBLE) {
                    view.setNetErrorLayout(View.VISIBLE);
                } else if (eventReason == USDKUGOService.EVENT_ANSWERED_NET_ERROR_INVISIBLE) {
                    view.setNetErrorLayout(View.GONE);
                } else {
                    setCallMessage(text);
                }
                break;
            default:
                // Unrecognised event types are only logged and change nothing.
                Logger.error(TAG, "未处理消息 eventType=" + eventType + " text=" + text);
                break;
        }
    }
    private void nickNameBiz() {
        String nickName = null;
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("USDK_OUT_CALL_BUNDLE_KEY");
        if (bundle != null) {
            nickName = bundle.getString("USDK_ACT_OUT_CALL_KEY_CALLEDNICKNAME");
        }
        // A nickname from the bundle takes precedence. An empty or missing one falls back to
        // loading user info for outCallPhone.
        if (TextUtils.isEmpty(nickName)) {
            showTalkUserInfo.loadTalkUserInfo(this, 0, "", outCallPhone, view.getHeadView(), view.getNameView());
        } else {
            view.getNameView().setText(nickName);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.info(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // Only the handler is rebuilt. setIntent is not called, so getIntent and outCallPhone
        // still hold the launch values.
        mBusinessHandler = new BusinessHandler(mContext.getMainLooper(), this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info(TAG, "生命周期onStart activity = " + this);
        ViewUtils.setFullScreen(this, false);
    }

    @Override
    protected void onStop() {
        Logger.info(TAG, "生命周期onStop activity = " + this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(TAG, "生命周期onResume activity = " + this);
        // The flag makes the CRM lookup run only on the first resume of this instance.
        if (!hasNotifyCrm) {
            hasNotifyCrm = true;
            notifyCRMByCaller(this);
        }
        // onPause posts one of these two notifications, so both are cleared when the screen
        // returns.
        if (callNotifier != null) {
            callNotifier.cancelCallingNotification();
            callNotifier.cancelIncallNotification();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info(TAG, "生命周期onPause activity = " + this);
        // Before answer, a calling notification. After answer, an ongoing one with the in-call
        // time text shown at that moment. Once release has nulled callNotifier, a pause during the
        // delayed finish posts nothing.
        if (!isAnswer()) {
            if (callNotifier != null) {
                callNotifier.showCallingNotification(mContext, view.getUserName(), null, this.getClass().getName());
            }
        } else {
            if (callNotifier != null) {
                callNotifier.showOngoingNotification(mContext, view.getUserName(), null, view.getInCallTime(), this.getClass().getName());
            }
        }
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "生命周期onDestroy activity = " + this);
        // This second pass after a hangup event skips the fields already nulled. The pending-dial
        // flag reset, setAnswer(false) and the proximity-sensor stop run again.
        releaseResWhenHandup();
        super.onDestroy();
    }

    /**
     * Shared teardown for the hangup event and onDestroy. Every resource is nulled after it is
     * freed, so repeated calls do not release anything twice.
     */
    private void releaseResWhenHandup() {
        DialState.setPendingDial(false);
        removecheckOTTStateMSG();
        if (null != callCounter) {
            callCounter.stopTimer();
            callCounter = null;
        }
        if (null != dialManager) {
            dialManager.unregisterOnCallStateListener();
            dialManager.stopConnectRing(this);
            dialManager.setSpeaker(false);
            dialManager.setMute(false);
            dialManager = null;
        }
        if (null != callNotifier) {
            callNotifier.cancelCallingNotification();
            callNotifier.cancelIncallNotification();
        }
        callNotifier = null;
        if (null != phoneStateReceiver) {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
        setAnswer(false);
        mBusinessHandler = null;
        mContext = null;
        LinphoneManager.getInstance().stopProximitySensorForActivity(this);
    }

    private void refreshCallTime(String text) {
        // Ticks are ignored until the call is answered, or if the view does not exist.
        if (isAnswer() && null != view) {
            view.setInCallTime(text);
        }
    }

    public void setCallMessage(String message) {
        if (view != null) {
            view.setCallMessage(message);
        }
    }

    public void finishActivityDelay(int delayMillis) {
        // If mBusinessHandler is null the call throws inside this try, the stack trace is printed,
        // and no finish is scheduled.
        try {
            // Captured so the log shows the real elapsed delay when the Runnable runs.
            final long t1 = System.currentTimeMillis();
            mBusinessHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    long t2 = System.currentTimeMillis();
                    Logger.info(TAG, "USDKOutCallActivity finishDelayed, t = " + (t2 - t1));
                    USDKOutCallActivity.this.finish();
                }
            }, delayMillis);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * A static nested class holds no implicit reference to the activity. The weak reference is its
     * only link.
     */
    private static class BusinessHandler extends Handler {
        private final WeakReference<USDKOutCallActivity> mActivity;

        public BusinessHandler(Looper mainLooper, USDKOutCallActivity outCallActivity) {
            super(mainLooper);
            mActivity = new WeakReference<USDKOutCallActivity>(
                    outCallActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity == null) {
                return;
            }
            USDKOutCallActivity activity = mActivity.get();
            // Messages that arrive after the activity has been collected are dropped.
            if (activity == null) {
                return;
            }
            activity.handlMessage(msg);
        }

    }

    /**
     * Only the no-connection check is handled. It reads the manager through getInstance rather
     * than the possibly nulled field, and hangs up if the state is still waiting after the delay.
     */
    public void handlMessage(Message msg) {
        if (msg.what == MSG_CHECKOTTSTATE) {
            if (USDKDialManagerDefault.getInstance().getUGoGetState() == USDKDialManagerDefault.eUGo_STATE_WAIT) {
                Logger.error(TAG, "无连接ott MSG_CHECKOTTSTATE ");
                doHandup(USDKUGOServiceImpl.ACTIVITY_ACTION_HANGUP);
            }
        }
    }

    /**
     * The signal goes to the manager only while the field is held. Resources are released later,
     * when the manager reports hangup or at onDestroy.
     */
    private void doHandup(int signal) {
        if (dialManager != null) {
            dialManager.onDialEvent(signal);
        }
        finishActivityDelay(DELAY_FINISH_TIME);
    }

    /**
     * Every key-up is reported as not handled.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys adjust call volume and are consumed even when the manager is gone. Back,
        // menu and headset-hook are swallowed, so they neither close the screen nor get default
        // handling. Other keys go to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (null != dialManager) {
                    Logger.info(TAG, "KEYCODE_VOLUME_DOWN isAnswer=" + isAnswer);
                    dialManager.turnDownVolumeScaled();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (null != dialManager) {
                    Logger.info(TAG, "KEYCODE_VOLUME_UP isAnswer=" + isAnswer);
                    dialManager.raiseUpVolumeScaled();
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_HEADSETHOOK:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private synchronized boolean isAnswer() {
        return isAnswer;
    }

    private synchronized void setAnswer(boolean answer) {
        isAnswer = answer;
    }

    /**
     * Set on the first onResume, so notifyCRMByCaller runs once per instance.
     */
    private boolean hasNotifyCrm = false;

    /**
     * Posts the CRM request one second later, and only if the session has CRM permission. It needs
     * mBusinessHandler to be non-null.
     */
    public void notifyCRMByCaller(Context context) {
        boolean hasCRMPermission = UserSession.hasCrmPermission(context);
        Logger.info(TAG, "CRM CRM 权限=" + hasCRMPermission);

        if (hasCRMPermission) {
            mBusinessHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    CrmFacade.getInstance().notifyCaller(new USDKCrmAppCallbackImpl());
                }
            }, 1000);
        }
    }

    class USDKCrmAppCallbackImpl implements USDKCrmAppCallback {

        @Override
        public void onCrmAppCallback(USDKCrmAppCallbackData data) {
            Logger.info(TAG, "CRM 主叫更新UI ");
            if (null == data) {
                return;
            }
            try {
                final String showData = data.getCrmData();
                // The view update is posted to the main-looper handler. If the handler was already
                // nulled, the exception is caught and logged.
                USDKOutCallActivity.this.mBusinessHandler.postAtTime(new Runnable() {

                    @Override
                    public void run() {
                        Logger.info(TAG, "CRM 显示CRM");
                        view.showCrm(showData);
                    }
                }, 1000);
            } catch (Exception e) {
                Logger.error(TAG, "CRM showCRM e=" + e.getLocalizedMessage());
            }
        }
    }

    class DialPlateOnKeyListenerImpl implements USDKDialPlateOnKeyListener {

        @Override
        public void onKeyListener(char keyNum, View view) {
            try {
                // If the manager is gone no tone is sent, and send stays 0 for the log line.
                int send = 0;
                if (dialManager != null) {
                    send = dialManager.sendDTMF(keyNum);
                }
                Logger.info(TAG, "DIALPLATE key =" + keyNum + " kenNum="
                        + ((int) keyNum) + " send=" + send);
            } catch (Exception e) {
                Logger.error(TAG,
                        "DIALPLATE 拨号异常 e=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * The message code of the no-connection check, sent after a 30-second delay.
     */
    private int MSG_CHECKOTTSTATE = 1 << 16;
    private int MSG_CHECKOTTSTATE_DELAYTIME = 1000 * 30;

    private void sendcheckOTTStateMSG() {
        if (mBusinessHandler != null) {
            int state = USDKDialManagerDefault.getInstance().getUGoGetState();
            boolean isConnecting = ((USDKTcpService) USDKCallClient.getUSDKService(USDKCallClient.USDKTCPSERVICE)).isConnecting();
            // While the TCP service is still connecting, no check is armed, so a slow connection
            // does not trigger the forced hangup.
            if (state == USDKDialManagerDefault.eUGo_STATE_WAIT && !isConnecting) {
                Logger.info(TAG, "发送消息检测");
                mBusinessHandler.sendEmptyMessageDelayed(MSG_CHECKOTTSTATE, MSG_CHECKOTTSTATE_DELAYTIME);
            }
        }
    }

    private void removecheckOTTStateMSG() {
        // Called on the connecting event and during release.
        if (mBusinessHandler != null) {
            Logger.info(TAG, "移除消息检测");
            mBusinessHandler.removeMessages(MSG_CHECKOTTSTATE);
        }
    }
}
