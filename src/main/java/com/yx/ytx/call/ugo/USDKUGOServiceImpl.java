/*
 * Connects a native voice-call engine to the SDK. It sets up and configures the engine, receives
 * the engine's callbacks and turns them into listener notifications, dial-state dispatches,
 * ringtone and audio-device actions, and a QoS report upload. Packets the engine wants to send
 * arrive in sendCallback, are split into header and body, repackaged and sent over the shared TCP
 * connection. TCP connection changes come back through a local broadcast and are forwarded to the
 * engine, with a delay for disconnects during a call or while ringing. The singleton keeps
 * per-call state that switchEvent writes and that handleUiEvent and uploadReport read: the guard
 * flags, the incoming-call flags, the timestamps and the QoS collector.
 */
package com.yx.ytx.call.ugo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.yx.activity.USDKIUIRefresh;
import com.yx.api.USDKApi;
import com.yx.common.account.UserSession;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.net.usdk.UsdkHttp;
import com.yx.common.prefs.AppStorage;
import com.yx.network.tcp.TcpManager;
import com.yx.network.tcp.USDKYxMessage;
import com.yx.pack.RawDataPack;
import com.yx.ugo.USDKCallQoSReport;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.dial.DispatchDialEvent;
import com.yx.ytx.call.dial.USDKDialManagerDefault;
import com.yx.ytx.call.dial.interfaces.USDKDialStateCallbackI;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.ugo.interfaces.USDKUGOOnCallEventListener;
import com.yx.ytx.call.utils.BuildUtils;
import com.yx.ytx.call.utils.FloatViewManager;
import com.yx.ytx.call.utils.NetworkUtils;
import com.yx.ytx.call.utils.ResourceUtils;
import com.yx.ytx.call.utils.TimeUtil;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.voiceengine.AudioDeviceManager;
import org.webrtc.voiceengine.AudioPlayer;

/**
 * Implements the engine callback interface; UGo_device_init registers the single instance as the
 * engine's callback target.
 */
public class USDKUGOServiceImpl implements UGoManager.IUGoCallbacks, USDKUGOService{

	/**
	 * UI actions accepted by handleUiEvent. Only HANGUP, REJECT and ANSWER do anything there; the
	 * volume and headset values reach no case and have no effect.
	 */
	public static final int ACTIVITY_ACTION_HANGUP = 1;
	public static final int ACTIVITY_ACTION_REJECT = 2;
	public static final int ACTIVITY_ACTION_ANSWER = 3;
	public static final int ACTIVITY_ACTION_VOL_BTN_UP = 4;
	public static final int ACTIVITY_ACTION_VOL_BTN_DN = 5;
	public static final int ACTIVITY_ACTION_WIRED_HEADSET_IN = 6;
	/**
	 * Per-event codes passed to distributeUiEvent. switchEvent maps each engine event and reason
	 * pair onto one of these.
	 */
	public static final int EVENT_CALL_COMMING = 0x1001; // 来电催铃
	public static final int EVENT_PEER_HANGUP = 0x1002; // 对端hangup
	public static final int EVENT_PEER_CANCEL = 0x1003; // 对端cancel
	public static final int EVENT_HANGUP_OTHER = 0x1005;// 其他原因挂断
	public static final int EVENT_HANGUP_MYSELF = 0x1006;// 本地挂断电话
	public static final int EVENT_HANGUP_REJECT = 0x1007; // 本地拒绝接听
	public static final int EVENT_ANSWERED = 0x1008; // 接听电话成功
	public static final int EVENT_HEADSET_PLUG_IN = 0x1009; // 耳机插入
	public static final int EVENT_HEADSET_PLUG_OUT = 0x1010; // 耳机拔出
	public static final int EVENT_TCP_CONNECT_FAIL = 0x1011; // tcp连接失败
	public static final int EVENT_HANGUP = 0x1012; // 挂断电话
	public static final int EVENT_HANGUP_MAXTALK = 0x1013; //上限挂断
	public static final int EVENT_ANSERED_FAILED = 0x1014; // 接听电话失败
	public static final int EVENT_NO_RECORD_AUDIO_PERMISSON = 0x1015; // 没有录音权限
	public static final int EVENT_CALL_SUCCESS = 0;
	public static final int EVENT_CALL_OUT_START_COUNT = 0x2001; // 呼出开始通话计时
	public static final int EVENT_CALL_HANDLE_ERROR = 0x2002; // 流程处理异常
	public static final int EVENT_CALL_HANDLE_RTTP_TIMEOUT = 0x2003; // RTTP超时
	public static final int EVENT_CALL_UPDATE_MEDIA_FAIL = 0x2004; // 媒体更新失败
	public static final int EVENT_CALL_SERVER_ERROR = 0x2005; // 服务器出错
	public static final int EVENT_CALL_HAVE_NOT_BALANCE = 0x2006; // 余额不足
	public static final int EVENT_CALL_OPPSITE_IS_BUSY = 0x2007; // 对方正忙
	public static final int EVENT_CALL_IN_BLACKLIST = 0x2008; // 被叫在主叫黑名单中
	public static final int EVENT_CALL_OPPSITE_REFUSE = 0x2009; // 对方拒绝
	public static final int EVENT_CALL_REASON_NOT_FIND = 0x2010; // 该用户不存在或不在线
	public static final int EVENT_CALL_REASON_TOO_SHORT = 0x2011;// 被叫号码错误
	public static final int EVENT_CALL_REASON_CALLEEFROZEN = 0x2012; // 被叫帐号冻结
	public static final int EVENT_CALL_REASON_CALLERFROZEN = 0x2013; // 主叫帐号冻结
	public static final int EVENT_CALL_REASON_ACCOUNT_TIMEOUT = 0x2014; //账号过期
	public static final int EVENT_CALL_REASON_CALLEE_CANCEL = 0x2015;// 主叫终止呼叫
	public static final int EVENT_CALL_REASON_FORBIDDEN_SELF = 0x2016;// 禁止自己呼叫自己
	public static final int EVENT_CALL_REQUEST_TIMEOUT = 0x2017; // 请求超时
	public static final int EVENT_CALL_NETWORK_DISABLE = 0x2018; // 网络类型不支持
	public static final int EVENT_CALL_UNREACHABLE = 0x2019; // 消息路由不可达
	public static final int EVENT_CALL_CALLER_TIMEOUT = 0x2020; // 被叫接听超时
	public static final int EVENT_CALL_REASON_CONNECT_FAIL = 0x2021; // 连接失败
	public static final int EVENT_CALL_REASON_NotifyPeerNotFind = 0x2022; // 没找到UID转直拨
	public static final int EVENT_CALL_REASON_NotifyPeerOffLine = 0x2023; // 不在线转直拨
	public static final int EVENT_CALL_REASON_NotifyPeerTimeout = 0x2024; // 超时转直拨
	public static final int EVENT_CALL_REASON_ISRINGING = 0x2025; //对方正在响铃
	public static final int EVENT_CALL_REASON_PROXYAUTH = 0x2026; //proxy鉴权失败
	public static final int EVENT_CALL_REASON_CONNECTING = 0x2027; //正在接通
	public static final int EVENT_CALL_ACCOUNT_UNKNOWN= 0x2028; // account_umknown 帐号冻结（0费率分钟数超过限制冻结）
	public static final int EVENT_CALL_ACCOUNT_BALANCE_UNKNOWM= 0x2029; // account_balance_umknown 账户冻结
	public static final int EVENT_CALL_ACCOUNT_DISABLE_CALL= 0x2030; // account_disable_call 账户无法通话
	
	/**
	 * Message codes for the handler. EVNET_CLOSE_HEAD_UP removes the floating view;
	 * EVNET_START_INCALL_ACTIVITY is accepted but does nothing.
	 */
	public static final int EVNET_START_INCALL_ACTIVITY = 0x4010; // 播放催铃通知界面
	public static final int EVNET_CLOSE_HEAD_UP = 0x4011; // 关闭头像提示
	

	// 挂断电话
	public static final int STATE_IDLE = 0;
	// 接听电话
	public static final int STATE_INCALL = 1;

	private USDKIUIRefresh mUIRefresh = null;
	/**
	 * The only receiver of distributeUiEvent2. When it is null, events are logged and dropped, and
	 * the hang-up event skips its report upload unless mUIRefresh is set.
	 */
	private USDKUGOOnCallEventListener onCallEventListener;
	public USDKUGOOnCallEventListener getOnCallEventListener() {
		return onCallEventListener;
	}
	public void setOnCallEventListener(USDKUGOOnCallEventListener onCallEventListener) {
		this.onCallEventListener = onCallEventListener;
	}

	/**
	 * Set by the "switch to direct dial" reasons 80, 81 and 82, and cleared again when the remote
	 * side starts ringing (reason 98).
	 */
	private boolean isDirectMethod = false;
	/**
	 * Once-per-call guards used by handleUiEvent. All three are cleared when the engine reports a
	 * hang-up (event 3), so the next call can answer or reject again.
	 */
	private boolean isAnswered = false;
	private boolean isHangUp = false;
	private boolean isReject = false;
	/**
	 * Set by an incoming-call event and cleared on answer. Together the two flags let uploadReport
	 * skip incoming calls that were never answered.
	 */
	private boolean isCallIn = false;
	private boolean isCallInNotAccept = true;
	public static final int UGO_PARAMS_PHONE_BUSY = 100;
	private ThreadUGOConnectState threadUGOConnectState;
    /**
     * Process-wide counter with a public setter; inside this class it is only read, for logging on
     * reason 34.
     */
    private static int mInviteTimeoutCount = 0;

    public static int getInviteTimeoutCount() {
	    return mInviteTimeoutCount;
    }

    public static void setInviteTimeoutCount(int mInviteTimeoutCount) {
	    USDKUGOServiceImpl.mInviteTimeoutCount = mInviteTimeoutCount;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that creation happen once even under concurrent calls.
     */
    private static class SingletonStaticInternalClass {
		private static USDKUGOServiceImpl instance = new USDKUGOServiceImpl();
	}

	public static USDKUGOServiceImpl getInstance() {
		return SingletonStaticInternalClass.instance;
	}

	/**
	 * Becomes true only after UGo_device_init has finished every step. If any earlier engine call
	 * throws, it stays false.
	 */
	private static volatile Boolean isLoadLibSuccess = false;

	/**
	 * Field initializers, including broadcastReceiver and handler, run before this body, so the
	 * receiver is already non-null when it is registered. The no-argument Handler binds to the
	 * looper of the constructing thread, so the first getInstance call must happen on a thread
	 * that has a Looper. USDKCallClient's context must also be set by then, otherwise the
	 * broadcast receiver is never registered for this instance.
	 */
	private USDKUGOServiceImpl() {
		state = STATE_IDLE;
		Qos = USDKCallQoSReport.getInstance();
		resetTimeTag();

		//注册TCP连接状态广播
		reigisterBrocast();
	}

	/**
	 * Called only from the constructor. A null context, or an exception during registration,
	 * leaves TCP state broadcasts unheard for the life of the singleton.
	 */
	private void reigisterBrocast() {
		Context context = USDKCallClient.getInstance().getContext();
		Logger.info(TAG, "reigisterBrocast context ="+context);
		if (context == null) {
			return;
		}
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("updataUgoConnectState");
			// From API 33 on, a receiver registered at runtime must state whether it is exported.
			// RECEIVER_NOT_EXPORTED keeps it from receiving other apps' broadcasts.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(broadcastReceiver, filter);
			}
		}catch (Exception e){
			Logger.info(TAG, "reigisterBrocast e ="+e.getMessage());
		}
	}

	public boolean getIsLoaded() {
		return isLoadLibSuccess;
	}
	/**
	 * In this class, state is only ever set to STATE_IDLE, in the constructor.
	 */
	private int state;
	/**
	 * Millisecond wall-clock stamps for the current call. Zero means the stamp has not been taken
	 * yet.
	 */
	private long time_ms_push_arrived; // 离线推送到达时间
	private long time_ms_invite_arrived; // invit信令到达时间
	private long time_ms_answer; // 接听时间
	private long time_ms_handup; // 挂断时间
	/**
	 * 上报信息
	 */
	private USDKCallQoSReport Qos = null;

	/**
	 * Only the constructor calls this, so the stamps are not cleared between calls here.
	 */
	private void resetTimeTag() {
		time_ms_push_arrived = 0;
		time_ms_invite_arrived = 0;
		time_ms_answer = 0;
		time_ms_handup = 0;
	}

    /**
     * The order matters: the native library is loaded before any UGoManager call, the callback is
     * attached before init so no early event is missed, and config and log settings follow init.
     * isLoadLibSuccess is raised last.
     */
    public void UGo_device_init(Context context) {
        UGoManager.loadLib();
        UGoManager.getInstance().setCallback(SingletonStaticInternalClass.instance);
        int versionCode = BuildUtils.getSdkVersion(context);
        UGoManager.getInstance().pub_UGoInit(context, versionCode);
		UGo_SetConfig();
        // Engine log settings. Building the directory is wrapped in a catch, so on failure the
        // trace parameters keep their default path and trace level and the engine is still told to
        // use them.
        UGoAPIParam.LogTracePara tracePara = new UGoAPIParam.LogTracePara();
		tracePara.level = 4;
		boolean mkDirsOk = false;
		try {
			// Log directory: storage root, then app id, then "lingphone_log". mkDirsOk stays false
			// both when creation fails and when the directory already exists.
			File logDir = new File(AppStorage.getStorageDir() + File.separator + UserSession.getInstance().getAppId() + File.separator + "lingphone_log" + File.separator);
			if (!logDir.exists()) {
				mkDirsOk = logDir.mkdirs();
			}
			tracePara.path = logDir.getAbsolutePath() + File.separator;
			tracePara.tracelevel = 0x0A000;
		} catch (Exception e) {
		}
		String version = UGoManager.getInstance().pub_UGoGetVersion();
		Logger.info(TAG,"引擎日志 mkDirsOK="+mkDirsOk+" version="+version);
		UGoManager.getInstance().pub_UGoSetLogFile(tracePara, 0);
        isLoadLibSuccess = true;
    }

	/**
	 * Applies three engine configs in a fixed order: TCP keep-alive off (this class supplies the
	 * transport itself through sendCallback), the general config with RC4 on and video off, and
	 * media FEC on.
	 */
	private void UGo_SetConfig() {
		// 1. 关闭引擎tcp 保活
		UGoAPIParam.TcpConfig tcpConfig = new UGoAPIParam.TcpConfig();
		tcpConfig.tcp_enabled = false;
		UGoManager.getInstance().pub_UGoSetConfig(1, tcpConfig, 0);
		//2. RC4 加密 保持打开
		UGoAPIParam.UGoConfig ugoConfig = new UGoAPIParam.UGoConfig();
		ugoConfig.rc4_enabled = true;
		ugoConfig.video_enabled = false;
		ugoConfig.pb_enabled = true;
		ugoConfig.platform = 4;
		ugoConfig.brand = "uxin";
		ugoConfig.phone = "";
		ugoConfig.uid = "";
		UGoManager.getInstance().pub_UGoSetConfig(0, ugoConfig, 0);

		// 3. 打开媒体FEC
		UGoAPIParam.MediaConfig mediaConfig = new UGoAPIParam.MediaConfig();
		// Reads the current media config first and changes only the FEC flag, so the engine's
		// other media defaults are kept.
		UGoManager.getInstance().pub_UGoGetConfig(100, mediaConfig, 0);
		mediaConfig.ucFecEnable = 1;
		UGoManager.getInstance().pub_UGoSetConfig(100, mediaConfig, 0);
	}
	/**
	 * Passes the engine's current speech network quality level straight through.
	 */
	public int getNetworkLevel() {
		return UGoManager.getInstance().pub_UGoGetSpeechNetworkLevel();
	}

	public static final String TAG = USDKCallClient.TAG_USDK;

	@Override
	public void eventCallback(int event, int reason, String msg, String tempParam) {
		switchEvent(event, reason, msg, tempParam);
	}
	/**
	 *  UGO发送回调
	 *  接受到引擎 的发包数据，通过互信tcp 发送到服务器
	 */
	@Override
	public void sendCallback(byte[] data, int length) {
		try {
			// The first four bytes are two big-endian 16-bit lengths. For example, bytes 0x00 0x0C
			// 0x00 0x20 give a header of 12 bytes, copied from data[4..15], and a body of 32
			// bytes, copied from index 16 up to length. A length larger than 4 + header + body, or
			// a value above 32767 that turns negative as a short, throws; the catch logs it and
			// the packet is not sent.
			short head_len = (short) ((data[0] << 8) + (data[1]  & 0xFF));
			short body_len = (short) ((data[2] << 8) + (data[3]  & 0xFF));
			byte[] mHead = new byte[head_len];
			int idx = 0;
			for (int i = 0 + 4; i < 4 + head_len;i++) {
				mHead[idx++] = data[i];
			}
			byte[] mBody = new byte[body_len];
			idx = 0;
			// The body copy is bounded by length, not by body_len, so the two must agree.
			for (int i = 0 + 4 + head_len; i < length; i++) {
				mBody[idx++] = data[i];
			}
			// Rewraps the raw header and plain body through RawDataPack, which supplies the
			// encrypted body and the lengths for the TCP message.
			RawDataPack pack = new RawDataPack();
			pack.setEncoded(mHead);
			pack.setPlainBytes(mBody);
			USDKYxMessage msg = new USDKYxMessage(pack.getHeaderBytes(),pack.getEncryptedBody(),pack.getHeaderLength(),pack.getBodyLength());
			TcpManager.getInstance().sendPacket(msg);
		} catch (Exception e) {
			Logger.error(TAG, "e="+e.getMessage());
		}
	}
	/**
	 * ugo qos回调
	 */
	@Override
	public void traceCallback(String trace_id, String trace_info, int trace_level) {
		// 8192 为信令跟踪
		if(trace_level == 8192) {
			// Only signaling traces reach the QoS collector; all other trace levels are ignored.
			Qos.setSignalTrace(trace_info);
		}
	}



	//引擎通知tcp 连接信息
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.info(TAG, "broadcastReceiver 收到消息广播 action = " + action);
			if (action == null) {
				return;
			}
			if ("updataUgoConnectState".equals(action)) {

				// Created lazily and then reused, so its isHandleStating flag persists across
				// broadcasts.
				if (threadUGOConnectState == null) {
					threadUGOConnectState = new ThreadUGOConnectState();
				}
				threadUGOConnectState.handleState(intent);
			}
		}
	};

	/**
	 * Forwards TCP connection state to the engine. It holds at most one pending delayed disconnect
	 * at a time.
	 */
	class ThreadUGOConnectState {
		public boolean isHandleStating = false;

		public void handleState(Intent intent) {

			// 非断开状态立即通知引擎；
			// 断开时若在通话或响铃中，延迟15秒后TCP仍未连上才通知引擎

			int connect_state =  intent.getIntExtra("updataUgoConnectStateKey", 1);
			Logger.info(TAG, "connect_state=" + connect_state);

			// Any non-zero state, including the default of 1 used when the extra is missing, goes
			// to the engine at once on the receiving thread.
			if (connect_state != 0) {
				UGoManager.getInstance().pub_UGoTcpUpdateState(connect_state);
			} else {
				// While a delayed disconnect is pending, further disconnect broadcasts are
				// ignored, so only one worker thread exists at a time.
				boolean handleStating = isHandleStating();
				Logger.info(TAG, "isHandding=" + handleStating);
				if (handleStating) {
					return;
				}
				setHandleStating(true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The engine state is read on the worker thread; only states 3 and 2
						// trigger the delay.
						int  ugo_state = UGoManager.getInstance().pub_UGoGetState();
						// 3: 通话中, 2: 响铃中
						if ((connect_state == 0)&&((ugo_state == 3)||(ugo_state == 2))) {
							try {
								// 15-second grace period, so a short TCP drop during a live or
								// ringing call does not get reported to the engine.
								long delay_milliseconds = 15 * 1000;
								Logger.info(TAG, "通话或响铃中TCP断连，Start 延迟通知UGo，当前ugo_state "+String.valueOf(ugo_state));
								Thread.currentThread().sleep(delay_milliseconds);

							} catch (InterruptedException e) {
								// If the sleep is interrupted, the disconnect is sent to the
								// engine at once.
								Logger.info(TAG, "延迟异常，通知组件，TCP连接状态connect_state= "+String.valueOf(connect_state));
								UGoManager.getInstance().pub_UGoTcpUpdateState(connect_state);
							}
							// After the wait the state is sent only if TCP is still down. If TCP
							// has reconnected, the engine is never told about this disconnect.
							if (!TcpManager.getInstance().isConnected()) {
								Logger.info(TAG, "延迟完成，TCP还未连上，通知组件TCP连接状态connect_state=" + String.valueOf(connect_state));
								UGoManager.getInstance().pub_UGoTcpUpdateState(connect_state);
							}
						} else {
							Logger.info(TAG, "pub_UGoTcpUpdateState | 不在通话或响铃中，直接通知组件，TCP连接状态connect_state=" + connect_state+" ugo_state ="+ugo_state);
							UGoManager.getInstance().pub_UGoTcpUpdateState(connect_state);
						}
						// Runs on every path of the worker, so the next disconnect broadcast can
						// be handled.
						setHandleStating(false);
					}
				}).start();
			}
		}

		/**
		 * Synchronized because the flag is set on the receiving thread and cleared on the worker
		 * thread.
		 */
		public synchronized boolean isHandleStating() {
			return isHandleStating;
		}

		public synchronized void setHandleStating(boolean handleStating) {
			this.isHandleStating = handleStating;
		}
	}

	/**
	 * UGo回调的event 和 reason的处理
	 *
	 * @param iEvent
	 * @param iReason
	 */
	private void switchEvent(int iEvent, int iReason, String sdpMsg, String tempParam) {

		Context context = USDKCallClient.getInstance().getContext();
		int eventContact = -1;
		String reasonContact = "";
		switch (iEvent) {
			// 电话呼入事件
			case 1: {
				// Only reason 0 starts the incoming-call flow; any other reason for this event is
				// ignored.
				if (iReason == 0) {
					isCallIn = true;
					isCallInNotAccept = true;
					String fupid_key = "fuid";
					String fphone_key = "fphone";
					JSONObject jsonObject;
					try {
						// getString throws JSONException when "fuid" or "fphone" is missing. In
						// that case no incoming-call UI is started; the exception is only logged.
						jsonObject = new JSONObject(tempParam);
						String fupid = jsonObject.getString(fupid_key);
						String fphone = jsonObject.getString(fphone_key);
						startActAndVoiceStreamInit(fupid, fphone);
						Logger.info(TAG, "电话呼入事件 接收到电话消息: iReason=" + iReason + "   jsonObject.toString()=" + jsonObject.toString());
					} catch (Exception e) {
						Logger.info(TAG, "e = " + e.getMessage());
						e.printStackTrace();

					}
				}
				break;
			}
			// 电话呼入电话接听
			case 2: {
				// Cleared before the try block, so even a failed answer is no longer treated as an
				// unanswered incoming call by uploadReport.
				isCallInNotAccept = false;
				try{
					String reasonMsg = "通话状态";
					Logger.info(TAG, "电话接听事件 电话接听。停止响铃 iReason=" + iReason);
					if (iReason == 0) {
						// A successful answer records the answer time and marks the QoS record as
						// answered, with its 200 time set.
						time_ms_answer = System.currentTimeMillis();

						Qos.mUgocallinfo.setStart_time();
						Qos.mAnswerinfo.setCall_answer(1);
						Qos.mAnswerinfo.setEnd_call_200_time(time_ms_answer);
						Logger.info(TAG, "开始通话时间" + (time_ms_answer - time_ms_push_arrived));

						distributeUiEvent(EVENT_ANSWERED, null);
						distributeUiEvent2(ON_TALKING_LISTENER,iReason,reasonMsg,tempParam);
					} else {
						reasonMsg = "通话失败";
						Logger.info(TAG, "通话开始失败" + iReason);
						distributeUiEvent(EVENT_ANSERED_FAILED, null);
						distributeUiEvent2(ON_HANGUP_LISTENER,iReason,reasonMsg,tempParam);
						uploadReport();
					}
				} catch (Exception e) {
					Logger.info(USDKCallClient.TAG_USDK, "电话呼入电话接听 e="+e.getMessage());
				}
				// Runs after both branches, even when the try block threw, so the ringtone always
				// stops on this event.
				stopCallVoiceAudio();
				break;
			}
			// 电话挂断事件
			case 3: {
				// Resetting the guards here lets handleUiEvent answer, reject or hang up again on
				// the next call.
				time_ms_handup = System.currentTimeMillis();
				isAnswered = false;    // 拦截多余的界面ui操作
				isHangUp = false;
				isReject = false;
				String reasonMsg = "";

				distributeUiEvent(EVENT_HANGUP, null);

				switch (iReason) {
					//异常挂断
					case 0:
						reasonMsg = "通话已超时，请稍后重试";
						Logger.info(TAG, "电话挂断事件 异常挂断 iReason=" + iReason);
						// Goes through the handler so the floating view is removed on the
						// handler's looper thread, not on the engine callback thread.
						Message msg = Message.obtain(handler);
						msg.what = EVNET_CLOSE_HEAD_UP;
						handler.sendMessage(msg);
						stopRing();

						distributeUiEvent(EVENT_PEER_HANGUP, null);

						distributeUiEvent2(ON_HANGUP_LISTENER,iReason,reasonMsg,tempParam);
						break;
					/********************电话状态挂断事件**********************/
					case 31:// 对方挂断
						reasonMsg = "对方挂断";
						Logger.info(TAG, "电话挂断事件 对方挂断 iReason=" + iReason);
						Message msg_other = Message.obtain(handler);
						msg_other.what = EVNET_CLOSE_HEAD_UP;
						handler.sendMessage(msg_other);
						stopRing();

						distributeUiEvent(EVENT_PEER_HANGUP, null);
						distributeUiEvent2(ON_HANGUP_LISTENER,iReason,reasonMsg,tempParam);

						// Records the QoS hang-up type code for this reason; the codes are set by
						// this switch only for some reasons.
						Qos.mHangupinfo.setHangup_type(5);
						break;
					// Reason 6 is the code rejectCall sends, and reason 30 below is the code a UI
					// hang-up sends through hangupCall.
					case 6:// 拒绝接听
						reasonMsg = "拒绝接听";
						Logger.info(TAG, "电话挂断事件 拒绝接听 iReason=" + iReason);
						stopRing();
						distributeUiEvent2(ON_HANGUP_LISTENER,iReason,reasonMsg,tempParam);

						distributeUiEvent(EVENT_HANGUP_REJECT, null);
						Qos.mHangupinfo.setHangup_type(8);
						break;
					case 30://自己挂断
						reasonMsg = "自己挂断";
						Logger.info(TAG, " iReason=" + iReason);
						audioResume();
						distributeUiEvent2(ON_HANGUP_LISTENER,iReason,reasonMsg,tempParam);
						distributeUiEvent(EVENT_HANGUP_MYSELF, null);
						break;
					case 99:// 未知错误
						reasonMsg = "未知错误";
						Logger.info(TAG, " iReason=" + iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER,iReason,reasonMsg,tempParam);
						distributeUiEvent(EVENT_HANGUP_OTHER, null);
						break;
					/********************电话状态挂断事件**********************/
					case 40://   没权限OR 功能异常
						final String handUpMsg = ResourceUtils.getStringByName(context, "uxin_call_sdk_message_error_permission");
						final int tempReason = 40;
						Logger.info(TAG, " iReason=" + iReason);
						new Thread(new Runnable() {
							@Override public void run() {
								try {
									Thread.currentThread().sleep(2000);
									distributeUiEvent2(ON_HANGUP_LISTENER,tempReason,handUpMsg,tempParam);
									distributeUiEvent(EVENT_NO_RECORD_AUDIO_PERMISSON, null);
									stopCallVoiceAudio();
									dispatchDial(tempReason,handUpMsg);
								} catch (Exception e) {
									Logger.error(TAG, "40异常 e=" + e.getLocalizedMessage());
								}
							}
						}).start();
						return;
					// 通话上限
					case USDKDialStateCallbackI.CODE_HANDUP_MAXTALK:
						reasonMsg = "此次通话已达时长上限";
						Logger.info(TAG,"电话挂断事件 此次通话已达时长上限 iReason="+iReason);
						Qos.mHangupinfo.setHangup_type(iReason);
						audioResume();
						distributeUiEvent2(ON_HANGUP_LISTENER,iReason,reasonMsg,tempParam);
						distributeUiEvent(EVENT_HANGUP_MAXTALK, null);
						break;
					// Any other reason is shown as a network error and recorded with the catch-all
					// QoS type 14.
					default:
						reasonMsg = "网络异常，请稍后重试";
						Logger.error(TAG, "电话挂断事件, 未知挂断  iReason=" + iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER, iReason, reasonMsg, tempParam);
						distributeUiEvent(EVENT_HANGUP_OTHER, null);
						Qos.mHangupinfo.setHangup_type(14);
						break;
				}
				// 上报
				if ((mUIRefresh != null) || (onCallEventListener != null)) {
					Qos.mHangupinfo.setHangup_reason(iReason);
					 uploadReport();
					 stopCallVoiceAudio();
					 dispatchDial(iReason,reasonMsg);
				}
				break;
			}

            // 通话网络状态
            case 4: {
                // Reason 2 produces the visible "poor network" code with a message; any other
                // reason sends the invisible code with an empty message.
                int iQos = EVENT_ANSWERED_NET_ERROR_INVISIBLE;
                switch (iReason) {
	                case 2: {
		                iQos = EVENT_ANSWERED_NET_ERROR_VISIBLE;    // 通话网络状态不佳
		                String msg = "当前通话网络状态不佳";
		                distributeUiEvent2(ON_OTHER_LISTENER, iQos, msg, tempParam);
		                distributeUiEvent(iQos, null);
		                break;
	                }
	                default: {
		                distributeUiEvent2(ON_OTHER_LISTENER, iQos, "", tempParam);
		                distributeUiEvent(iQos, null);
		                break;
	                }
                }
                break;
            }

			case 6: {
				// Reason 6 records a one-way-audio event in direction 2, the downlink according to
				// the log text; reason 5 below records direction 1, the uplink.
				Logger.info(TAG,"两种单通状态事件 DN RTP single pass iReason="+iReason);
				Qos.mSinglemediainfo.setSingle_pass(2,iReason);
				break;
			}
			case 5: {
				Logger.info(TAG,"两种单通状态事件 UP RTP single pass iReason="+iReason);
				Qos.mSinglemediainfo.setSingle_pass(1,iReason);
				break;
			}

			// 引擎内部异常
			case 13: {
				Logger.info(TAG, "iEvent=" + iEvent + "  引擎内部异常");
				switch (iReason) {
					case 40:
						Logger.info(TAG, "iReason=" + iReason + " 没录音权限或者获取音频设备异常");
						// Asks the engine to hang up with reason 40, the same code the hang-up
						// event handles with the delayed permission message.
						hangupCall(40);
						break;
					default:
						break;
				}
				break;
			}
			// 呼叫事件
			case 0: {
				// Outgoing-call progress. Most failure reasons follow one pattern: notify the
				// listener with ON_HANGUP_LISTENER, send a UI event code, stop the ringback tone,
				// dispatch the dial state and upload the report.
				switch (iReason) {
					// The remote side answered. Unlike the other cases, the listener gets sdpMsg
					// as its parameter, not tempParam.
					case 0: {
						String reasonMsg = "对方接听电话";
						Logger.info(TAG, "呼叫事件 对方接听电话 iReason =" + iReason);
						Qos.mUgocallinfo.setStart_time();
						Qos.mAnswerinfo.setCall_answer(1);
						Qos.mAnswerinfo.setEnd_call_200_time(System.currentTimeMillis());
						distributeUiEvent2(ON_TALKING_LISTENER, iReason, reasonMsg, sdpMsg);
						distributeUiEvent(USDKUGOServiceImpl.EVENT_CALL_OUT_START_COUNT, null);
						// 停止铃声
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						break;
					}
					case 1: { // 媒体协商失败
						String reasonMsg = ResourceUtils.getStringByName(context, "uxin_call_sdk_message_error_theothernetanomalies");
						Logger.info(TAG, "呼叫事件 媒体协商失败 iReason =" + iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER, iReason, reasonMsg, tempParam);
						distributeUiEvent(EVENT_CALL_HANDLE_ERROR, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					case 2: {  // RTPP 超时
						String reasonMsg = ResourceUtils.getStringByName(context, "uxin_call_sdk_message_error_theothernetanomalies");
						Logger.info(TAG, "呼叫事件  RTPP 超时 iReason =" + iReason);
						Qos.mHangupinfo.setHangup_type(3);
						distributeUiEvent2(ON_HANGUP_LISTENER, iReason, reasonMsg, tempParam);
						distributeUiEvent(EVENT_CALL_HANDLE_RTTP_TIMEOUT, null);

						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					case 3: {
						String reasonMsg = "余额不足";
						Logger.info(TAG, "呼叫事件 余额不足 iReason =" + iReason);
						Qos.mHangupinfo.setHangup_type(11);
						distributeUiEvent2(ON_HANGUP_LISTENER, iReason, reasonMsg, tempParam);
						distributeUiEvent(EVENT_CALL_HAVE_NOT_BALANCE, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					case 4: {
						String reasonMsg = ResourceUtils.getStringByName(context, "uxin_call_sdk_message_error_theothernetanomalies");
						Logger.info(TAG, "呼叫事件 媒体更新失败 iReason =" + iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER, iReason, reasonMsg, tempParam);
						distributeUiEvent(EVENT_CALL_SERVER_ERROR, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					case 5: {
						String reasonMsg = "对方正忙";
						Qos.mHangupinfo.setHangup_type(7);
						Logger.info(TAG, "呼叫事件 对方正忙 iReason =" + iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER, iReason, reasonMsg, tempParam);
						distributeUiEvent(EVENT_CALL_OPPSITE_IS_BUSY, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					case  6:
					case 480: {
						// 对方拒绝接通电话
						String reasonMsg = "对方拒绝接听";
						Logger.info(TAG, "呼叫事件 对方拒绝接听 iReason =" + iReason);
						Qos.mHangupinfo.setHangup_type(8);
						// 480 与 6 一样按错误码 6 通知
						distributeUiEvent2(ON_HANGUP_LISTENER, 6, reasonMsg, tempParam);
						distributeUiEvent(EVENT_CALL_OPPSITE_REFUSE, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					case 7:	{
						// 该用户不存在或不在线
						String reasonMsg = "该用户不存在或不在线";
						Logger.info(TAG, "呼叫事件 该用户不存在或不在线 iReason =" + iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER, iReason, reasonMsg, tempParam);
						distributeUiEvent(EVENT_CALL_REASON_NOT_FIND, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					case 8: {
						String reasonMsg = "被叫号码错误";
						Logger.info(TAG, "呼叫事件 被叫号码错误 iReason =" + iReason);
						Qos.mHangupinfo.setHangup_type(10);
						distributeUiEvent2(ON_HANGUP_LISTENER, iReason, reasonMsg, tempParam);
						distributeUiEvent(EVENT_CALL_REASON_TOO_SHORT, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					case 9: {
						// 被叫号码冻结
						String reasonMsg = "被叫号码冻结";
						Logger.info(TAG, "呼叫事件 被叫号码冻结 iReason =" + iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER, iReason, reasonMsg, tempParam);
						distributeUiEvent(EVENT_CALL_REASON_CALLEEFROZEN, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					case 10: {
						// 主叫帐号冻结
						String reasonMsg = "主叫帐号冻结";
						Logger.info(TAG, "呼叫事件 主叫帐号冻结 iReason =" + iReason);
						Qos.mHangupinfo.setHangup_type(9);
						distributeUiEvent2(ON_HANGUP_LISTENER, iReason, reasonMsg, tempParam);
						distributeUiEvent(EVENT_CALL_REASON_CALLERFROZEN, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					case 11: {
						// 主叫帐号过期
						String reasonMsg = "主叫帐号过期";
						Logger.info(TAG, "呼叫事件 主叫帐号过期 iReason =" + iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER, iReason, reasonMsg, tempParam);
						distributeUiEvent(EVENT_CALL_REASON_ACCOUNT_TIMEOUT, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					case 12: {
							// 主叫终止
						String reasonMsg = "主叫取消";
						Logger.info(TAG, "呼叫事件  主叫取消iReason =" + iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER,iReason,reasonMsg,tempParam);
						distributeUiEvent(EVENT_CALL_REASON_CALLEE_CANCEL, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					case 13: {
						String reasonMsg = "不能拨打自己绑定号码";
						Logger.info(TAG, "呼叫事件  不能拨打自己绑定号码 iReason="+iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER,iReason,reasonMsg,tempParam);
						distributeUiEvent(EVENT_CALL_REASON_FORBIDDEN_SELF, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					case 14:{
						String reasonMsg = "请求超时";
						Logger.info(TAG, "呼叫事件  请求超时 iReason="+iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER,iReason,reasonMsg,tempParam);
						distributeUiEvent(EVENT_CALL_REQUEST_TIMEOUT, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					// This case notifies the listener and stops the tone, but sends no dial
					// dispatch and uploads no report.
					case 15:{
						String reasonMsg = "网络类型不支持";
						Logger.info(TAG, "呼叫事件  网络类型不支持 iReason="+iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER,iReason,reasonMsg,tempParam);
						distributeUiEvent(EVENT_CALL_NETWORK_DISABLE, null);
						stopCallVoiceAudio();
						break;
					}
					case 16:{
						String reasonMsg = ResourceUtils.getStringByName(context, "uxin_call_sdk_message_error_theothernetanomalies");
						Logger.info(TAG, "呼叫事件 消息路由不可达 iReason="+iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER,iReason,reasonMsg,tempParam);
						distributeUiEvent(EVENT_CALL_UNREACHABLE, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					// Uses the same UI event as reason 16.
					case 18:{
						String reasonMsg = ResourceUtils.getStringByName(context, "uxin_call_sdk_message_error_theothernetanomalies");
						Logger.info(TAG, "呼叫事件 VPS会话CallID不存在 iReason="+iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER,iReason,reasonMsg,tempParam);
						distributeUiEvent(EVENT_CALL_UNREACHABLE, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					case 19: {
						String reasonMsg = "对方无人接听";
						Logger.info(TAG,"呼叫事件 被叫接听超时 iReason="+iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER,iReason,reasonMsg,tempParam);
						distributeUiEvent(EVENT_CALL_CALLER_TIMEOUT, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					case 20: {
						String reasonMsg = "无人接听";
						Logger.info(TAG,"呼叫事件 无人接听 iReason="+iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER,iReason,reasonMsg,tempParam);
						distributeUiEvent(EVENT_CALL_REASON_CONNECT_FAIL, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					// An invite timeout is only logged. No listener, tone or report action
					// follows, so the call stays in whatever state the engine reports next.
					case 34: {
						String reasonMsg = "invite 超时";
						int inviteTimeoutCount = getInviteTimeoutCount();
						Logger.info(TAG, "电话挂断事件 inviteTimeout iReason=" + iReason + "  count=" + inviteTimeoutCount);
						break;
					}
					// Sends a permission event to listeners immediately, without the 2-second
					// delay used in the hang-up event. The tone is not stopped and no report is
					// uploaded here.
					case 40: {
						String promptMsg = ResourceUtils.getStringByName(context, "uxin_call_sdk_message_error_theothernetanomalies");
						int eventCode = 40;
						Logger.info(TAG, " iReason=" + iReason + " handupMsg=" + promptMsg);
						distributeUiEvent2(ON_HANGUP_LISTENER, eventCode, promptMsg, tempParam);
						distributeUiEvent(EVENT_NO_RECORD_AUDIO_PERMISSON, null);
						dispatchDial(iReason, promptMsg);
						break;
					}
					case 50: {
						String reasonMsg = "Proxy鉴权失败";
						reasonMsg = ResourceUtils.getStringByName(context, "uxin_call_sdk_message_error_permission");
						Logger.info(TAG,"呼叫事件 Proxy鉴权失败 iReason="+iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER,iReason,reasonMsg,tempParam);
						distributeUiEvent(EVENT_CALL_REASON_PROXYAUTH, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					// Reasons 80 to 82 only set isDirectMethod and raise a UI code. Listeners and
					// dial dispatch are not notified.
					case 80:{
						String reasonMsg = "没找到UID转直拨";
						Logger.info(TAG, "呼叫事件  没找到UID转直拨iReason="+iReason);
						isDirectMethod = true;
						distributeUiEvent(EVENT_CALL_REASON_NotifyPeerNotFind, null);
						break;
					}
					case 81: {
						String reasonMsg = "不在线转直拨";
						Logger.info(TAG, "呼叫事件 不在线转直拨 iReason="+iReason);
						isDirectMethod = true;
						distributeUiEvent(EVENT_CALL_REASON_NotifyPeerOffLine, null);
						break;
					}
					case 82:{
						String reasonMsg = "超时转直拨";
						Logger.info(TAG, "呼叫事件 超时转直拨  iReason="+iReason);
						isDirectMethod = true;
						distributeUiEvent(EVENT_CALL_REASON_NotifyPeerTimeout, null);
						break;
					}
					// Connecting. This records the start time for the 200 measurement and stores
					// "callid" from tempParam when it is present. A tempParam that is not JSON is
					// only logged.
					case 97: {
						String reasonMsg = "正在接通";
						Logger.info(TAG, "呼叫事件 正在接通 iReason="+iReason+" param="+tempParam);
						distributeUiEvent2(ON_CONNECTING_LISTENER,iReason,reasonMsg,tempParam);
						distributeUiEvent(EVENT_CALL_REASON_CONNECTING, tempParam);
						dispatchDial(iReason,reasonMsg);
						Qos.mAnswerinfo.setStart_call_200_time(System.currentTimeMillis());

						try {
							if (tempParam != null) {
								JSONObject jsonObject = new JSONObject(tempParam);
								if (jsonObject.has("callid")) {
									String callid = jsonObject.getString("callid");
									Qos.setCallid(callid);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					}
					// Ringing on the remote side: records the 180 receive time, marks the hang-up
					// as not before ringing, and cancels any pending direct-dial switch.
					case 98: {
						String reasonMsg = "对方正在响铃";
						Logger.info(TAG, "呼叫事件 对方正在响铃 iReason="+iReason+" param="+tempParam);
						String recv180_time = TimeUtil.formatTime(System.currentTimeMillis());
						Qos.mCallringinfo.setRecv_180_U2C_t(recv180_time);
						Qos.mHangupinfo.setHangupbeforering(0);
						distributeUiEvent2(ON_RING_LISTENER,iReason,reasonMsg,tempParam);
						distributeUiEvent(EVENT_CALL_REASON_ISRINGING, null);

						isDirectMethod = false;
						dispatchDial(iReason,reasonMsg);
						break;
					}
					// Direct media has arrived, so only the local ringback is stopped.
					case 101:{
						String reasonMsg = "DirectMediaArrive";
						Logger.info(TAG, "呼叫事件 DirectMediaArrive iReason="+iReason);
						stopCallVoiceAudio();
						break;
					}
					case 10001 : {
						String reasonMsg = "账户被冻结";
						Logger.info(TAG, "呼叫事件 账户被冻结（0费率分钟数超过限制而冻结 iReason="+iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER,iReason,reasonMsg,tempParam);
						distributeUiEvent(EVENT_CALL_ACCOUNT_UNKNOWN, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					case 10002 : {
						String reasonMsg = "账户余额被冻结";
						Logger.info(TAG, "呼叫事件 账户余额被冻结 iReason="+iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER,iReason,reasonMsg,tempParam);
						distributeUiEvent(EVENT_CALL_ACCOUNT_BALANCE_UNKNOWM, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					case 700: {
						String reasonMsg = ResourceUtils.getStringByName(context, "uxin_call_sdk_message_error_theothernetanomalies");
						Logger.info(TAG, "呼叫事件 服务器错误 iReason =" + iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER, iReason, reasonMsg, tempParam);
						distributeUiEvent(EVENT_CALL_SERVER_ERROR, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					// Being blocked is reported with the busy UI code and QoS hang-up type 7, the
					// same as reason 5.
					case 10112: {
						String reasonMsg = "被拉黑";
						Qos.mHangupinfo.setHangup_type(7);
						Logger.info(TAG, "呼叫事件 被拉黑消息 iReason ="+ iReason);
						distributeUiEvent2(ON_HANGUP_LISTENER,iReason,reasonMsg,tempParam);
						distributeUiEvent(EVENT_CALL_OPPSITE_IS_BUSY, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
					}
					// Same talk-limit constant as in the hang-up event. Here the report upload and
					// dial dispatch happen directly, with no listener check.
					case USDKDialStateCallbackI.CODE_HANDUP_MAXTALK: {
						String reasonMsg = "此次通话已达时长上限";
						Logger.info(TAG, "电话挂断事件 此次通话已达时长上限 iReason=" + iReason);
						audioResume();
						distributeUiEvent2(ON_HANGUP_LISTENER, iReason, reasonMsg, tempParam);
						distributeUiEvent(EVENT_HANGUP_MAXTALK, null);
						dispatchDial(iReason, reasonMsg);
						uploadReport();
						break;
					}
					// Unknown reasons send UI code 0 and QoS type 14, and still upload a report.
					default:
						String reasonMsg = "未知原因";
						Logger.info(TAG, "呼叫事件 未知或者未处理 iReason=" + iReason);
						Qos.mHangupinfo.setHangup_type(14);
						distributeUiEvent2(ON_HANGUP_LISTENER, iReason, reasonMsg, tempParam);
						distributeUiEvent(0, null);
						stopCallVoiceAudio();
						dispatchDial(iReason,reasonMsg);
						uploadReport();
						break;
				}
			}
			break;
			// Unhandled events are logged with all their parameters and otherwise ignored.
			default:
				Logger.info(TAG, "未处理Event call event:Event (" + String.valueOf(iEvent) + ") Reason (" + String.valueOf(iReason) + ") msg (" + sdpMsg + ")" + "PARAM:" + tempParam);
				break;
		}
	}

	/**
	 * Static so any component can stop the engine's file playback. A negative return code is
	 * logged, and exceptions are caught and logged.
	 */
	public static void stopCallVoiceAudio() {
		try {
			int iRet = UGoManager.getInstance().pub_UGoStopFile();
			Logger.error(USDKCallClient.TAG_USDK, "UGo 挂断电话&被叫接听电话&主叫拨打对方接听电话  停止铃声iRet="+iRet);
			if (iRet < 0) {
				Logger.error(TAG, "Can't stop audio file!!!");
				Logger.error(TAG, "UGo 出错不能停止响铃");
			}
		} catch (Exception e) {
			Logger.error(USDKCallClient.TAG_USDK, "停止铃声 异常="+e.getLocalizedMessage());
		}
	}

	private static void playCallVoiceAudio(int resid) {
		Context context = USDKCallClient.getInstance().getContext();
		if (context != null) {
			AudioPlayer.getInstance(context).startPlayer(context, resid);
		}
	}


	/**
	 * 失败停止响铃
	 */
	private void stopRing() {
		// Runs on a new thread, so audio device work does not block the engine callback thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AudioDeviceManager.getInstance().stopRing(true);
			}
		}).start();
	}

	/**
	 * 挂断电话以后恢复音频设备
	 */
	private void audioResume() {
		// Called on self hang-up and on talk-limit hang-up to give the audio device back; like
		// stopRing, it runs on a new thread.
		new Thread(new Runnable() {
			@Override public void run() {
				AudioDeviceManager.getInstance().audioDeviceResume();
			}
		}).start();
	}

	/**
	 * 上报
	 *
	 */
	public void uploadReport() {
		// An incoming call that was never answered is not reported. The two flags are reset here
		// so the next call starts clean.
		if (isCallIn && isCallInNotAccept) {//来电且没接听
			isCallInNotAccept = false;
			isCallIn = false;
			Logger.error("TAG_REPORT","电话呼入并且没接听 ");
			return;
		}
		// Collects the E-model quality values and the device info, then builds and sends the
		// report, all off the calling thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					UGoAPIParam.EmodelValue info = new UGoAPIParam.EmodelValue();
					UGoManager.getInstance().pub_UGoGetEmodelValue(info);
					Qos.setEmodelValue(info);
					// Spaces are removed from brand and model, and the OS release string is
					// URL-encoded, before they go into the report.
					Qos.mPhoneinfo.setPhoneinfo(Build.BRAND.replaceAll(" ", ""), Build.MODEL.replaceAll(" ", ""), URLEncoder.encode(Build.VERSION.RELEASE), USDKCallClient.UXIN_CALL_APP_VERSION, UGoManager.getInstance().pub_UGoGetVersion());
				} catch (Exception e1) {
					Logger.error("TAG_REPORT","上报通话数据异常 e1="+e1.getLocalizedMessage());
				}

				// If building the payload throws, data stays as "" and the HTTP report is still
				// sent.
				String data = "";
				Context context = UserSession.getInstance().getContext();
				try {
					data = Qos.MakeupReport_Save_Clean();
					Logger.info("TAG_REPORT","callData="+data);
				} catch (Exception e2) {
					Logger.error("TAG_REPORT","上报通话数据异常 e2="+e2.getLocalizedMessage());
				}
				// Both callbacks only log, so a failed upload is not retried.
				UsdkHttp.getInstance().reportData(context, data, new IUSDKHttpCallback() {
					@Override public void onSuccess(Object result) {
						Logger.info("TAG_REPORT","onSuccess result="+result);
					}

					@Override public void onFailed(Object result) {
						Logger.info("TAG_REPORT","onFailed result="+result);
					}
				});
			}
		}).start();

	}

	public void distributeUiEvent(int event, Object obj) {
	}

	/**
	 * Wraps the listener kind, the event code, the message and the raw engine parameter in one
	 * OnCallEventParam and calls the listener synchronously on the caller's thread.
	 */
	public void distributeUiEvent2(int new_event,int eventCode,String msg, String tempParam) {
		if (onCallEventListener != null) {
			OnCallEventParam param = new OnCallEventParam(new_event,eventCode,msg,tempParam);
			onCallEventListener.onCallEventListener(param);
		} else {
			Logger.error(USDKCallClient.TAG_USDK,"onCallEventListener = "+onCallEventListener);
		}
	}

	/**
	 * 接听电话
	 */
	private void answerCall() {
		// Order: silence the ringtone, answer in the engine, then claim the audio device for the
		// call. It runs on a new thread.
		new Thread(new Runnable() {
			@Override public void run() {
				AudioDeviceManager.getInstance().stopRing(true);
				UGoManager.getInstance().pub_UGoAnswer();
				AudioDeviceManager.getInstance().audioDeviceOccupy(0);
			}
		}).start();
	}

	/**
	 * 挂断电话
	 */
	private void hangupCall(final int reason) {
		// Stops the ringtone before asking the engine to hang up with the given reason. Reason 30
		// marks a local hang-up and 40 a permission failure in switchEvent.
		new Thread(new Runnable() {
			@Override public void run() {
				AudioDeviceManager.getInstance().stopRing(true);
				UGoManager.getInstance().pub_UGoHangup(reason);
			}
		}).start();
	}

	/**
	 * 拒绝接听
	 */
	private void rejectCall() {
		new Thread(new Runnable() {
			@Override public void run() {
				AudioDeviceManager.getInstance().stopRing(true);
				// Reject is an engine hang-up with reason 6. The engine's hang-up event with
				// reason 6 is handled as a rejection in switchEvent.
				UGoManager.getInstance().pub_UGoHangup(6);
			}
		}).start();
	}

	/**
	 * 打开关闭扬声器
	 */
	public void setSpearker(final boolean open) {
		// Routes audio to the speaker when open is true. Errors from the audio device are logged
		// on the worker thread.
		new Thread(new Runnable() {
			@Override public void run() {
				try {
					AudioDeviceManager.getInstance().updateAudioRoutingPolicy(open);
				} catch (Exception e) {
					Logger.error(TAG, "e = " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * 静音
	 *
	 * @param open
	 */
	public void setMute(final boolean open) {
		// Mutes the microphone in the engine when open is true, on a new thread.
		new Thread(new Runnable() {
			@Override public void run() {
				try {
					UGoManager.getInstance().pub_UGoSetMicMute(open);
				} catch (Exception e) {
					Logger.error(TAG, "e = " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Answer and reject are sent at most once per call because of their flags. Hang-up sets its
	 * flag but never checks it, so every hang-up action sends a new engine hang-up.
	 */
	public void handleUiEvent(int action) {
		switch (action) {
			case ACTIVITY_ACTION_ANSWER:        //本地接收
				if (!isAnswered) {
					isAnswered = true;
					// 接听电话
					answerCall();
				}
				break;
			case ACTIVITY_ACTION_REJECT:        //本地拒绝接听
				if (!isReject) {
					isReject = true;
					// 拒绝接听电话
					rejectCall();

				}
				break;
			case ACTIVITY_ACTION_HANGUP:
				isHangUp = true;
				// 挂断电话
				hangupCall(30);
				break;
		}
	}

	/**
	 * 呼入时分发自定义拨号事件
	 */
	public void StartInCallActivity(Context context, String inCallAct,String ucuid,String phone) {
		// No dial event is dispatched when no in-call activity is configured.
		if (!TextUtils.isEmpty(inCallAct)) {
			sendStartCallActivityIntent(context,inCallAct,ucuid,phone);
		}
	}

	private void sendStartCallActivityIntent(Context context, String inCallAct,String ucuid,String phone) {
		// inCallAct only decides whether to dispatch; the dispatcher receives the context, uid and
		// phone number.
		USDKDialManagerDefault.getInstance().dispatcherOnDialEventCustomized(context, ucuid, phone);
	}

    /**
     * 关闭提示
     */
    private Handler handler = new Handler() {
		// Runs on the looper of the thread that built the singleton.
		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
				// 在这里可以进行UI的操作
				case EVNET_START_INCALL_ACTIVITY:
					break;
				case EVNET_CLOSE_HEAD_UP:
					FloatViewManager.getInstance().removeFloatView();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 通知来电界面，并按当前网络设置语音模式
	 */
	private void startActAndVoiceStreamInit(String fupid, String fphone) {
		// The UI is told about the incoming call first, on the calling thread. Voice mode setup
		// follows in the background.
		StartInCallActivity(USDKCallClient.getInstance().getContext(), USDKApi.getInstance().getInCallActivity(),fupid,fphone);
		new Thread(new Runnable() {
			@Override public void run() {
				try {
					// The current network type selects the engine's HD voice mode and is also
					// stored in the QoS record.
					int netMode = NetworkUtils.getCurrentNetworkType(USDKCallClient.getInstance().getContext());
					UGoManager.getInstance().pub_UGoHDVoiceSDPMode(netMode);
					Qos.setNetmode(netMode);
				} catch (Exception e) {
					Logger.error(TAG,"EVNET_START_INCALL_ACTIVITY异常 e="+e.getLocalizedMessage());
				}
			}
		}).start();
	}

	/**
	 * Looks up the state callback at dispatch time, so a callback replaced mid-call is used from
	 * then on.
	 */
	private void dispatchDial(int eventCode,String text) {
		USDKDialStateCallbackI stateCallback = USDKDialManagerDefault.getInstance().getStateCallback();
		DispatchDialEvent.dispatchDial(new DispatchDialEvent(eventCode,text,stateCallback));
	}


	/**
	 * Returns true whenever it returns. A failure in engine or audio device initialization shows
	 * up as an exception, not as false.
	 */
	public boolean initUGo(Context context) {
		UGo_device_init(context);
		AudioDeviceManager.getInstance().init();
		return true;
	}

	@Override
	public void registerOnCallEventListener(USDKUGOOnCallEventListener listener) {
		// Replaces any earlier listener; only one listener is held at a time.
		setOnCallEventListener(listener);
	}

	@Override
	public void unregisterOnCallEventListener() {
		// After this, notifications are dropped and the hang-up event stops uploading reports
		// unless mUIRefresh is set.
		setOnCallEventListener(null);
	}
}
