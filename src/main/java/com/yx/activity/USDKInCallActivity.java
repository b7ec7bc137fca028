/*
 * Runs the screen for an incoming VoIP call: it lights and unlocks the display, starts the
 * ringtone, and shows an InCallView whose answer, hang-up, mute and speaker buttons are forwarded
 * to the shared call service and dial manager. Call progress arrives through a dial-state
 * listener, is moved onto the UI thread and dispatched by event type, so a talking event switches
 * to the in-call layout and starts the timer, while a hang-up event shows its text, schedules
 * finish() and releases everything. The isAnswered flag is shared state that decides whether
 * hanging up rejects or ends the call, what the volume keys do and which notification onPause
 * posts. Resources are released both on a hang-up event and in onDestroy, and most release steps
 * null their field so a second pass skips them.
 */
package com.yx.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.yx.common.account.UserSession;
import com.yx.common.biz.TalkUserInfoLoader;
import com.yx.common.prefs.AppStorage;
import com.yx.common.prefs.PrefsUtil;
import com.yx.crm.CrmFacade;
import com.yx.crm.USDKCrmAppCallback;
import com.yx.crm.USDKCrmAppCallbackData;
import com.yx.notification.CallNotifier;
import com.yx.receiver.USDKInComingCallReceiver;
import com.yx.widget.InCallUICallBack;
import com.yx.widget.InCallView;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.dial.USDKDialManagerDefault;
import com.yx.ytx.call.dial.USDKOnDialStateListenerParam;
import com.yx.ytx.call.dial.interfaces.USDKOnDialStateListener;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.ugo.USDKUGOService;
import com.yx.ytx.call.ugo.USDKUGOServiceImpl;
import com.yx.ytx.call.utils.NetworkUtils;
import com.yx.ytx.call.utils.ViewUtils;
import com.yx.ytx.call.utils.usdk.USDKCallCounter;
import com.yx.ytx.call.utils.WakeUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.webrtc.voiceengine.LinphoneManager;

/**
 * 来电通话界面
 */
public class USDKInCallActivity extends Activity implements
		USDKIUIRefresh {

	/**
	 * Delay in milliseconds before the screen closes after a hang-up, used both for the finish
	 * runnable and for the message sent by endCall, so the end-of-call tip stays visible for about
	 * one second.
	 */
	private int DELAY_FINISH_TIME = 1000;
	private Context mContext = null;
	private boolean isAnswered = false;
	/**
	 * Stays true until the first releaseResWhenHandup, which cancels the notifications and then
	 * clears it, so a later pass from onDestroy does not cancel them again.
	 */
	private boolean isNeedCleanNotification = true;// 是否需要清通知栏
	/**
	 * Cleared only by endCall, that is when the user hangs up or rejects from this screen; while
	 * it is true, onPause posts an incoming or ongoing call notification.
	 */
	private boolean isNeedShowNotification = true;//是否需要显示通知
	private static int TAG_NORMAL = 1;
	private static final int HANDLE_FINISH_ACTIVITY = 0x2002;
	private static final int HANDLE_REFRESH_NET_STATUS = 0x2004;

	private BroadcastReceiver phoneStateReceiver = null;
	private static final String SP_NOT_WIFI_TIPS_SHOW_DATE = "not_wifi_tips_show_date";

	/**
	 * Latest text from the call counter, stored even before the call is answered; getCallTotalTime
	 * reads it as colon-separated minutes and seconds, optionally preceded by hours.
	 */
	private String recordTimeString; // 通话时间的字符串

	private BusinessHandler mBusinessHandler;

	private InCallView view;
	/**
	 * Millisecond timestamp taken in initData when the screen is created; onRestart overwrites it
	 * with -1.
	 */
	private long startTime = 0;

	public static final int NULL_PAGE_TYPE = 0;// 不显示框
	public static final int HINT_PAGE_TYPE = 1;// 明身份框
	public static final int PULL_PAGE_TYPE = 2;// 拉取框

	public static final String TIME_DURATION_KEY = "timeDuration";
	public static final String PAGE_TYPE_KEY = "pageType";
	public static final String ACTION_START_ALARM_RECEIVER = "UXIN_COUNT_ALARM_START_RECEIVER";
	public static final String ACTION_STOP_ALARM_RECEIVER = "UXIN_COUNT_ALARM_STOP_RECEIVER";
	public static final int EVENT_ALARM_CLOCK_TICK = 0x5001;

	private static final String TAG = USDKCallClient.TAG_USDK;
	public TalkUserInfoLoader showTalkUserInfo = new TalkUserInfoLoader();
	/**
	 * Caller number read from the launching intent's bundle; it stays null when the bundle is
	 * absent and is passed on as is to the user-info loader.
	 */
	private String fphone;
	/**
	 * Guards the CRM request made from onResume so it is sent from there only on the first resume;
	 * init makes its own request without touching this flag.
	 */
	private boolean hasNotifyCrm  = false;
	private USDKDialManagerDefault dialManager;
	private USDKCallCounter callCounter;

	private USDKUGOServiceImpl ugoServiceImpl;
	private CallNotifier callNotifier;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.info(TAG,"生命周期onCreate activity = " + this);

		mContext = this;
		init();

	}

	/**
	 * Order matters: initCore creates the handler and registers the listener before anything uses
	 * them, initData must read fphone and initUI must build view before loadTalkUserInfo and
	 * processIntent touch them, and notifyCRMByCallee needs the handler from initCore. The window
	 * flags from bringActToFront are added before setContentView.
	 */
	private void init() {
		bringActToFront();
		initReceiver();
		initCore();
		WakeUtils.wakeScreen(this);
		initData();
		initUI();
		showTalkUserInfo.loadTalkUserInfo(USDKInCallActivity.this,
				1, "", fphone,
				view.getHeadView(), view.getNameView());
		// 处理Intent
		processIntent(getIntent());
		// 通知CRM
		notifyCRMByCallee(this);
	}
	/**
	 * Creates the handler on the main looper so everything posted to it runs on the UI thread,
	 * registers the dial-state listener, and starts the ringtone with speaker and mute both turned
	 * off.
	 */
	private void initCore(){
		mBusinessHandler = new BusinessHandler(mContext.getMainLooper(), this);
		ugoServiceImpl = USDKUGOServiceImpl.getInstance();
		dialManager = USDKDialManagerDefault.getInstance();
		dialManager.registerOnCallStateListener(onDialStateListenerImpl);

		// 关闭扬声器
		dialManager.setSpeaker(false);
		dialManager.setMute(false);
		dialManager.playIncallRing(mContext);

		callNotifier = CallNotifier.getInstance();
	}
	/**
	 * Created as a field initializer, so it already exists when initCore registers it during
	 * onCreate.
	 */
	USDKOnDialStateListenerImpl onDialStateListenerImpl= new USDKOnDialStateListenerImpl();

	/**
	 * Each callback posts to the UI thread and hands the same parameter to onCallerListener, which
	 * branches on the event type carried in the parameter rather than on which callback fired.
	 */
	public class USDKOnDialStateListenerImpl implements USDKOnDialStateListener{

		@Override
		public void onTalkingListener(final USDKOnDialStateListenerParam param) {
			USDKInCallActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					onCallerListener(param);
				}
			});
		}

		@Override
		public void onHangUpListener(final USDKOnDialStateListenerParam param) {
			USDKInCallActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					onCallerListener(param);
				}
			});
		}

		@Override
		public void onConnectingListener(final USDKOnDialStateListenerParam param) {
			USDKInCallActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					onCallerListener(param);
				}
			});
		}

		@Override
		public void onRingListener(final USDKOnDialStateListenerParam param) {
			USDKInCallActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					onCallerListener(param);
				}
			});
		}

		@Override
		public void onStateListener(final USDKOnDialStateListenerParam param) {
			USDKInCallActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					onCallerListener(param);
				}
			});
		}

	}

	/**
	 * Dispatches one dial-state event on the UI thread; a null parameter is logged and ignored.
	 */
	private void onCallerListener(USDKOnDialStateListenerParam param) {
		if(null == param){
			Logger.info(TAG, "param=" + param);
			return;
		}
		int eventType = param.getEventType();
		int reason = param.getEventReason();
		String text = param.getMessage();
		switch (eventType) {
			// Connecting and ringing events change nothing on this screen.
			case USDKUGOService.ON_CONNECTING_LISTENER:
			case USDKUGOService.ON_RING_LISTENER:
				break;
			case USDKUGOService.ON_TALKING_LISTENER:/**< 接听 */
				answerCall();
				break;
			case USDKUGOService.ON_HANGUP_LISTENER:/**< 挂断事件*/
				Logger.info(TAG, "挂断事件");
				// 显示挂断事件的文字提示
				setCallMessage(text);
				// 延迟销毁Activity
				finishActivityDelay(DELAY_FINISH_TIME);
				// Must come after finishActivityDelay: release sets mBusinessHandler to null,
				// while the finish runnable already posted to it stays queued because release
				// removes only HANDLE_REFRESH_NET_STATUS messages.
				releaseResWhenHandup();
				break;
			// The reason picks between showing the network-error bar, hiding it, or showing the
			// event text as the call message.
			case USDKUGOService.ON_OTHER_LISTENER:/**< 网络状态通知 */
				if(reason == USDKUGOService.EVENT_ANSWERED_NET_ERROR_VISIBLE){
					view.setNetErrorLayout(View.VISIBLE);
				}else if(reason == USDKUGOService.EVENT_ANSWERED_NET_ERROR_INVISIBLE){
					view.setNetErrorLayout(View.GONE);
				}else{
					setCallMessage(text);
				}
				break;
			default:
				Logger.error(TAG, "未处理消息 eventType=" + eventType + " text=" + text);
				break;
		}
	}

	private void initData() {
		startTime = new Date().getTime();
		Bundle bundle = getIntent().getBundleExtra("USDK_IN_CALL_BUNDLE_KEY");
		if (bundle != null) {
			fphone = bundle.getString("USDK_IN_CALL_PHONE_NO_KEY");
		}
	}

	private void initReceiver() {
		registerReceivers();
	}

	 /**
	  * Builds the view and wires its buttons: hang-up goes through hangupActivity, answer sends
	  * ACTIVITY_ACTION_ANSWER to the call service with exceptions only logged, and mute and
	  * speaker go straight to the dial manager, doing nothing once release has cleared it.
	  */
	 private void initUI() {
		view = new InCallView(mContext);


		setContentView(view.getContentView());
		view.setCallBack(new InCallUICallBack() {

			@Override
			public void hangup() {
				hangupActivity();
			}

			@Override
			public void answer() {
				try{
					if(ugoServiceImpl != null){
						ugoServiceImpl.handleUiEvent(USDKUGOServiceImpl.ACTIVITY_ACTION_ANSWER);
					}
				}catch(Exception e){
					Logger.error(TAG, "answer 异常 e="+e.getLocalizedMessage());
				}
			}

			@Override
			public void mute(boolean isOpen) {
				if(dialManager == null){
					return;
				}
				dialManager.setMute(isOpen);
			}

			@Override
			public void speaker(boolean isOpen) {
				if(dialManager == null){
					return;
				}
				dialManager.setSpeaker(isOpen);
			}

		});
		view.initLayout(TAG_NORMAL,TAG_NORMAL);
		showNotWifiTips();
		view.setNetErrorLayout(View.GONE);
		view.setInCallTime("");
		// The counter is created here but started only by answerCall; each tick goes to
		// refreshCallTime.
		callCounter = new USDKCallCounter();
		callCounter.setOnCallCounter(new USDKCallCounter.USDKOnCallCounter() {
			@Override
			public void onCallCounter(String time) {
				refreshCallTime(time);
			}
		});
	}


	/**
	 * Runs on the talking event: it marks the call answered before anything reads the flag, swaps
	 * to the in-call layout, starts the timer and starts the proximity sensor, which
	 * releaseResWhenHandup stops.
	 */
	private void answerCall() {
		setAnswered(true);
		view.changeAnswerLayout();
		view.setHangupTextViewInfo();
        if(callCounter != null){
			callCounter.startTimer();
        }
		LinphoneManager.getInstance().startProximitySensorForActivity(this);
	}

	/**
	 * The text is always stored, but the view shows it only once the call is answered.
	 */
	private void refreshCallTime(String time) {
		recordTimeString = time;
		if (isAnswered()) {
			view.setInCallTime(time);
		}
	}

	/**
	 * BitmapFactory.decodeFile returns null when the cached file is missing or cannot be decoded,
	 * and that null is passed on to the notification.
	 */
	private Bitmap getHeadBitmapLocal() {
		return BitmapFactory.decodeFile(AppStorage.getHeadCacheFilePath(mContext,
				""));
	}

	/**
	 * 显示非wifi网络提示
	 */
	private void showNotWifiTips() {
		// Keeps a per-day record in preferences: when the device is not on Wi-Fi and today's
		// yy:MM:dd date differs from the stored one, today's date is written; on Wi-Fi nothing
		// changes, and nothing on screen is touched here.
		SimpleDateFormat format = new SimpleDateFormat("yy:MM:dd");
		String time = format.format(new Date(System.currentTimeMillis()));
		String lastDate = (String) PrefsUtil.getPref(mContext,
				SP_NOT_WIFI_TIPS_SHOW_DATE, "");
		boolean isWifi = NetworkUtils.isWifiConnected(mContext);
		if (!isWifi) {
			if (!time.equals(lastDate)) {
				PrefsUtil.putPref(mContext,
						SP_NOT_WIFI_TIPS_SHOW_DATE, time);
			}
		}

	}

	private void registerReceivers() {
		/* 监听是否是三方来电事件 */
		IntentFilter inCallEventFilter = new IntentFilter();
		inCallEventFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// Both receivers registered here are unregistered in releaseResWhenHandup.
		phoneStateReceiver = new USDKInComingCallReceiver();
		registerReceiver(phoneStateReceiver, inCallEventFilter);

		/* 监听锁屏和home键 */
		IntentFilter homeFilter = new IntentFilter();
		homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(homeKeyReceiver, homeFilter);

	}

	/**
	 * These flags let the call screen appear over the lock screen, wake the display and keep it
	 * on.
	 */
	private void bringActToFront() {
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	@Override
	public void handleCallBussiness(int resultId, Object object) {
	}

	/**
	 * Before the call is answered the button rejects it, afterwards it ends it; failures from the
	 * call service are only logged, and endCall still shows the tip and schedules the finish
	 * message.
	 */
	public void hangupActivity() {
		if (isAnswered()) {
			if(ugoServiceImpl != null){
				try{
					ugoServiceImpl.handleUiEvent(USDKUGOServiceImpl.ACTIVITY_ACTION_HANGUP);
				}catch(Exception e){
					Logger.error(TAG, "异常 e="+e.getLocalizedMessage());
				}
			}
			endCall(DELAY_FINISH_TIME, USDKUGOServiceImpl.EVENT_HANGUP_MYSELF);

		} else {
            if(ugoServiceImpl != null){
				try{
					ugoServiceImpl.handleUiEvent(USDKUGOServiceImpl.ACTIVITY_ACTION_REJECT);
				}catch(Exception e){
					Logger.error(TAG, "异常 e="+e.getLocalizedMessage());
				}
            }
			endCall(DELAY_FINISH_TIME, USDKUGOServiceImpl.EVENT_HANGUP_REJECT);
		}
		// Cleared only after endCall, so endCall and its hang-up tip still see the answered state.
		setAnswered(false);
	}

	/**
	 * Picks a tip index and a type from the hang-up reason. For example, rejecting gives tip 2 and
	 * type 1; hanging up yourself gives tip 3 and type 2; a peer hang-up gives tip 1 and type 2 if
	 * answered, otherwise tip 0 and type 0; a peer cancel gives tip 0, and any other reason keeps
	 * tip -1 and type 0. Returns at once after release has cleared mContext.
	 */
	private void endCall(long delayTime, int hangupEvent) {
		if (mContext == null) {
			return;
		}

		long endTime = new Date().getTime();
		int type = 0;
		String info = view.getEndCallTip(-1);

		if (hangupEvent == USDKUGOServiceImpl.EVENT_PEER_CANCEL) {

			info = view.getEndCallTip(0);

		} else if (hangupEvent == USDKUGOServiceImpl.EVENT_PEER_HANGUP) {
			if (isAnswered()) {
				type = 2;
				info = view.getEndCallTip(1);
			} else {
				info = view.getEndCallTip(0);
			}
		} else if (hangupEvent == USDKUGOServiceImpl.EVENT_HANGUP_REJECT) {
			info = view.getEndCallTip(2);
			type = 1;

		} else if (hangupEvent == USDKUGOServiceImpl.EVENT_HANGUP_MYSELF) {
			info = view.getEndCallTip(3);
			type = 2;

		} else if (hangupEvent == USDKUGOServiceImpl.EVENT_HANGUP_OTHER) {
			Logger.error(USDKCallClient.TAG_USDK, "USDKInCallActivity endCall EVENT_HANGUP_OTHER");
			info = view.getEndCallTip(-1);

		}

		/**
		 * 设置挂断提示
		 */
		view.setHangUpTip(info, isAnswered());
		view.changeButtonWithGray();
		// Clearing this stops onPause from posting a call notification while the screen waits to
		// close.
		isNeedShowNotification = false;
		// The type rides in msg.obj, and the message reaches BusinessHandler after delayTime
		// milliseconds.
		Message msg = Message.obtain(mBusinessHandler);
		msg.what = HANDLE_FINISH_ACTIVITY;
		msg.obj = type;
		mBusinessHandler.sendMessageDelayed(msg, delayTime);

	}


	/**
	 * Static nested handler that holds the activity only through a WeakReference, so queued
	 * messages do not keep the activity in memory.
	 */
	private static class BusinessHandler extends Handler {
		//避免内存泄露
		private final WeakReference<USDKInCallActivity> mActivity;
		private USDKInCallActivity activity;

		/**
		 * This constructor binds to the calling thread's looper; initCore uses the constructor
		 * that takes an explicit looper.
		 */
		public BusinessHandler(USDKInCallActivity activity) {
			super();
			mActivity = new WeakReference<USDKInCallActivity>(activity);
		}

		public BusinessHandler(Looper looper,USDKInCallActivity activity) {
			super(looper);
			mActivity = new WeakReference<USDKInCallActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	}

	public void setCallMessage(String text) {
		view.setCallMessage(text);
	}

	/**
	 * Posts finish() to the business handler after delayTime milliseconds and logs the elapsed
	 * time when it runs; mBusinessHandler must still be non-null, so this has to run before
	 * release.
	 */
	public void finishActivityDelay(int delayTime) {
		final long t1 = System.currentTimeMillis();
		mBusinessHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				long t2 = System.currentTimeMillis();
				Logger.info(TAG, "USDKInCallActivity finishDelayed, t = " + (t2 - t1));
				finish();
			}
		}, delayTime);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent before it is processed.
		setIntent(intent);
		processIntent(intent);
		Logger.info(TAG, "生命周期 onNewIntent");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.info(TAG, "生命周期onStart activity = " + this);
		ViewUtils.setFullScreen(this, false);
	}


	@Override
	protected void onResume() {
		super.onResume();

		Logger.info(TAG, "生命周期onResume activity = " + this);
		// Notifications posted by onPause are cancelled once the screen is visible again.
		if (callNotifier != null) {
			try {
				callNotifier.cancelCallingNotification();
				callNotifier.cancelIncallNotification();
			} catch (Exception e) {
				Logger.error(TAG, "发生异常 e= " + e.getLocalizedMessage());
			}
		}
		if(isAnswered()){
			view.setInCallTimeState(1);
		}
		if(!hasNotifyCrm){
			hasNotifyCrm = true;
			notifyCRMByCallee(this);
		}

	}

	/**
	 * 禁止掉Back键
	 */
	public void onBackPressed() {
		// use hand move activity to back home
		moveTaskToBack(true);
	}

	@Override
	protected void onPause() {
		super.onPause();

		Logger.info(TAG, "生命周期onPause activity = " + this);

		// endCall clears this flag and releaseResWhenHandup clears callNotifier, so after either
		// hang-up path nothing is posted. While still ringing, an incoming-call notification is
		// shown; after answering, an ongoing one is shown with the current call time.
		if(isNeedShowNotification){//用户没主动挂断电话
			if (callNotifier != null) {
				try {
					if (!isAnswered()) {
						CallNotifier.getInstance()
								.showIncallNotification(
										mContext,
										null,
										view.getUserName(),
										getHeadBitmapLocal(),
										this.getClass().getName());

					} else {

						CallNotifier.getInstance()
								.showOngoingNotification(
										mContext,
										view.getUserName(),
										getHeadBitmapLocal(),
										view.getInCallTime(),
										this.getClass().getName());
					}

				} catch (Exception e) {
					Logger.error(TAG, "发生异常 e= " + e.getLocalizedMessage());
				}
			}
		}

	}

	@Override
	protected void onStop() {
		Logger.info(TAG, "生命周期onStop activity = " + this);
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		Logger.info(TAG, "生命周期onDestroy activity = " + this);

		// Also releases here for the case where the activity is destroyed without a hang-up event;
		// fields nulled by an earlier release make most steps skip.
		releaseResWhenHandup();

		super.onDestroy();
	}

	/**
	 * Stops the timer, detaches the dial listener and ringtone, drops the handler, cancels
	 * notifications, unregisters both receivers, and resets the answered state, speaker and mute.
	 * Each reference is nulled so a second call skips it, but the proximity sensor stop runs on
	 * every call.
	 */
	private void releaseResWhenHandup() {
		// 确保这个定时器成功清空和不为空
		if (callCounter != null) {
			callCounter.stopTimer();
			callCounter = null;
		}
		if (dialManager != null) {
			dialManager.unregisterOnCallStateListener();
			dialManager.stopIncallRing(this);
			dialManager = null;
		}

		// Only HANDLE_REFRESH_NET_STATUS messages are removed; posted runnables such as the
		// delayed finish remain queued even though the field becomes null.
		if (mBusinessHandler != null) {
			mBusinessHandler.removeMessages(HANDLE_REFRESH_NET_STATUS);
			mBusinessHandler = null;
		}

		if (isNeedCleanNotification) {
			if (callNotifier != null) {
				callNotifier.cancelCallingNotification();
				callNotifier.cancelIncallNotification();
			}
		}
		// 以免重访
		callNotifier = null;

		isNeedCleanNotification = false;
		if (phoneStateReceiver != null) {
			unregisterReceiver(phoneStateReceiver);
			phoneStateReceiver = null;
		}

		if (homeKeyReceiver != null) {
			unregisterReceiver(homeKeyReceiver);
			homeKeyReceiver = null;
		}
		setAnswered(false);
		if (ugoServiceImpl != null) {
			ugoServiceImpl.setSpearker(false);
			ugoServiceImpl.setMute(false);
		}
		ugoServiceImpl = null;
		mContext = null;
		// Pairs with the start in answerCall; it also runs when the call was never answered.
		LinphoneManager.getInstance().stopProximitySensorForActivity(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Overwrites the creation timestamp whenever the activity returns from the stopped state.
		startTime = -1;
	}

	/**
	 * 按键响应，back无效。音量键-，音量＋在接听之后控制通话音量，在接听之前停止响铃。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu, headset hook and back are consumed. Volume keys are always consumed: after
		// answering they scale the call volume, before that they only stop the ringtone, and after
		// release they do nothing.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			return true;
		case KeyEvent.KEYCODE_HEADSETHOOK:
			return true;
		case KeyEvent.KEYCODE_BACK:
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:// 音量增大
			if (dialManager == null) {
				return true;
			}
			if (isAnswered()) {
				dialManager.raiseUpVolumeScaled();
			} else {
				dialManager.stopIncallRing(this);
			}
			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:// 音量减小
			if (dialManager == null) {
				return true;
			}
			if (isAnswered()) {
				dialManager.turnDownVolumeScaled();
			} else {
				dialManager.stopIncallRing(this);
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * Converts recordTimeString to seconds: "01:05" gives 5 + 60*1 = 65, and "1:02:03" gives 3 +
	 * 60*2 + 3600*1 = 3723. Empty text or any other number of parts gives 0, and a non-numeric
	 * part makes Long.parseLong throw NumberFormatException.
	 */
	private long getCallTotalTime() {
		long totalTime = 0;
		if (TextUtils.isEmpty(recordTimeString)) {
			return totalTime;
		}

		String[] times = recordTimeString.split(":");

		if (times.length == 2) {
			totalTime = Long.parseLong(times[1]) + 60 * Long.parseLong(times[0]);
		} else if (times.length == 3) {
			totalTime = Long.parseLong(times[2]) + 60
					* Long.parseLong(times[1]) + 60 * 60
					* Long.parseLong(times[0]);
		}

		return totalTime;
	}

	/**
	 * An intent whose FROM_NOTIFICATION extra is true answers the call directly: the view is put
	 * in its answer state and ACTIVITY_ACTION_ANSWER goes to the service singleton. Other intents
	 * change nothing; this is called from init and from onNewIntent.
	 */
	private void processIntent(Intent intent) {
		if (intent.hasExtra("FROM_NOTIFICATION")
				&& intent.getBooleanExtra("FROM_NOTIFICATION",
						false)) {
			view.setAnswerState();
			USDKUGOServiceImpl.getInstance().handleUiEvent(USDKUGOServiceImpl.ACTIVITY_ACTION_ANSWER);
			return;
		}
	}

	/**
	 * Created as a field initializer, so it exists when registerReceivers runs in onCreate.
	 * Turning the screen off, or pressing home (a close-system-dialogs broadcast with reason
	 * "homekey"), silences the ringtone without ending the call.
	 */
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				if (dialManager != null) {
					dialManager.stopIncallRing(mContext);
				}

			} else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
					dialManager.stopIncallRing(mContext);
				}
			}

		}
	};

	public boolean isAnswered() {
		return isAnswered;
	}

	public void setAnswered(boolean isAnswered) {
		this.isAnswered = isAnswered;
	}

	/**
	 * 被叫截流回调
	 */
	public void notifyCRMByCallee(Context context) {
		// With CRM permission, notifyCallee runs one second later on the main-looper handler and
		// its result comes back through USDKCrmAppCallbackImpl; without permission nothing
		// happens.
		boolean hasPermission = UserSession.hasCrmPermission(context);
		Logger.info(TAG, "CRM CRM 权限=" + hasPermission );
		if (hasPermission) {
			mBusinessHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					CrmFacade.getInstance().notifyCallee(
						new USDKCrmAppCallbackImpl());
				}
			}, 1000);
		}

	}

	/**
	 * Receives CRM data for the incoming call: null data is ignored, otherwise the text is posted
	 * to the business handler so view.showCrm runs on the UI thread. Exceptions while reading or
	 * posting are only logged.
	 */
	class USDKCrmAppCallbackImpl implements USDKCrmAppCallback{

		@Override
		public void onCrmAppCallback(USDKCrmAppCallbackData data) {
			Logger.info(TAG, "CRM 被叫更新UI ");
			if(data == null){
				return;
			}
			try{
				final String showData = data.getCrmData();
				mBusinessHandler.postAtTime(new Runnable() {
					@Override
					public void run() {
						Logger.info(TAG, "CRM 显示CRM ");
						view.showCrm(showData);
					}
				},1000);
			}catch(Exception e){
				Logger.error(TAG, "CRM showCRM e="+e.getLocalizedMessage());
			}

		}

	}

}
