/*
 * Starts outgoing calls through UGoManager. outCall stores the state callback in
 * USDKDialManagerDefault and sends callback mode to USDKCallbackActivity. For the other modes it
 * dials at once when the TCP service reports it is connecting; otherwise it saves pending dial
 * info in DialState and starts the connection service. outCallCustomized instead rechecks the
 * connection once after 4 s and reports the outcome to its own callback. outCallOTT and
 * outCallDirect fill a CallDialPara through setDialParam, and then pub_UGoDial sends it.
 */
package com.yx.ytx.call.dial;

import android.content.Context;
import android.text.TextUtils;

import com.gl.softphone.UGoAPIParam.CallDialPara;
import com.gl.softphone.UGoManager;
import com.yx.activity.USDKCallbackActivity;
import com.yx.analytics.report.DialState;
import com.yx.common.account.ConnectionServiceHelper;
import com.yx.common.account.UserSession;
import com.yx.network.tcp.USDKTcpService;
import com.yx.ugo.USDKCallQoSReport;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.dial.interfaces.USDKDialCallback;
import com.yx.ytx.call.dial.interfaces.USDKDialCustomizedCallback;
import com.yx.ytx.call.dial.interfaces.USDKDialStateCallbackI;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.utils.NetworkUtils;
import com.yx.ytx.call.utils.usdk.Preconditions;

import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.voiceengine.AudioDeviceManager;

/**
 * 拨打电话
 */
@SuppressWarnings("deprecation")
public class USDKDialApi {

	/**
	 * These are dial types read from param.getDialType(); outCallOTT maps them to separate engine
	 * mode numbers rather than passing them through.
	 */
	public static final int CALL_MODE_DIRECT = 1;
	public static final int CALL_MODE_BACK = 2;
	public static final int CALL_MODE_OTT = 3;
	public static final int CALL_MODE_OTT_DIRECT = 4;
	public static final int CALL_MODE_AUTO = 5;

	/**
	 * Holder idiom: the instance is created when getInstance first touches this class, and JVM
	 * class initialization makes that creation happen once.
	 */
	private static class SingletonStaticInternalClass {
		private static final USDKDialApi instance = new USDKDialApi();
	}

	public static USDKDialApi getInstance() {
		return SingletonStaticInternalClass.instance;
	}

	/**
	 * 发起普通电话
	 *
	 * @param callerPhone
	 *            主叫号码
	 * @param callerUid
	 *            主叫用户id
	 * @param calledPhone
	 *            被叫号码
	 */
	@Deprecated
	public void outCall(final Context context, int dialType, final String callerPhone, final String callerUid, final String callId, final String calledPhone
			) {
		// This deprecated overload ignores every argument but context and redials with the param
		// and callback already stored in the manager.
		handleOutCall(context);

	}

	/**
	 * 处理拨打电话
	 *
	 * @param context
	 */
	private void handleOutCall(Context context) {
		// It needs a context, a stored param and a stored callback; if any of them is null, it
		// logs and returns without dialing.
		USDKDialParamI param = USDKDialManagerDefault.getInstance().getParam();
		USDKDialStateCallbackI stateCallback = USDKDialManagerDefault.getInstance().getStateCallback();
		Logger.info(USDKCallClient.TAG_USDK,"重连拨打电话" + context);
		if (context == null){
			Logger.info(USDKCallClient.TAG_USDK,"重连拨打电话取消 context" + context);
			return;
		}
		if (param == null){
			Logger.info(USDKCallClient.TAG_USDK,"重连拨打电话取消 param" + param);
			return;
		}
		if (stateCallback == null){
			Logger.info(USDKCallClient.TAG_USDK,"重连拨打电话取消 stateCallback" + stateCallback);
			return;
		}
		outCallOTT(context, param, stateCallback);
	}

	/**
	 * 发起普通电话
	 *
	 */
	public void outCall(final Context context, USDKDialParamI param, USDKDialStateCallbackI stateCallback) {
		if(context == null) {
			Preconditions.throwIllegalArgument("context=null");
		}
		// A null param only logs and returns, before the callback is stored, so the caller
		// receives no event at all.
		if(param == null) {
			Logger.info(USDKCallClient.TAG_USDK,"outCall param=null");
			return;
		}

		// The caller phone, uid and empty call id are only used when the dial has to be deferred
		// through DialState.
		String mCallerPhone = UserSession.getInstance().getCallerPhone(context);
		String mCallerUid = UserSession.getInstance().getUid(context);
		String mCalledPhone = param.getCalledPhone();
		String mCallId = "";
		// The callback is stored before branching so that handleOutCall and DispatchDialEvent can
		// find it, and it is stored in callback mode too.
		USDKDialManagerDefault.getInstance().setStateCallback(stateCallback);

		int dialType = param.getDialType();
		// Callback mode does not look at the TCP connection; it opens the activity with the called
		// number, talk-time limit and record flag.
		if (dialType == CALL_MODE_BACK) {
			USDKCallbackActivity.go2USDKCallbackActivity(context, param.calledPhone, param.getLimitTalkTime(), param.isNeedRecord());
		} else
		if (dialType == CALL_MODE_DIRECT) {
			// The three remaining branches differ only in the mode saved to DialState, and any
			// type other than 1, 2 or 3, including 4, is saved as CALL_MODE_AUTO.
			boolean isConn = ((USDKTcpService) USDKCallClient.getUSDKService(USDKCallClient.USDKTCPSERVICE)).isConnecting();
			Logger.info(USDKCallClient.TAG_USDK,"拨打电话检查连接状态:" + isConn);
			if (isConn) {
				outCallOTT(context, param, stateCallback);
			} else {
				// When the connection is not up, nothing is dialed here; the pending flag and dial
				// info are saved, and the connection service is started.
				DialState.setPendingDial(true);
				DialState.setDialInfo(CALL_MODE_DIRECT, mCallerUid, mCallerPhone, mCallId, mCalledPhone);
				ConnectionServiceHelper.startConnectionService(context);
			}
		}  else if (dialType == CALL_MODE_OTT) {
			boolean isConn = ((USDKTcpService) USDKCallClient.getUSDKService(USDKCallClient.USDKTCPSERVICE)).isConnecting();
			Logger.info(USDKCallClient.TAG_USDK,"拨打电话检查连接状态:" + isConn);
			if (isConn) {
				outCallOTT(context, param, stateCallback);
			} else {
				DialState.setPendingDial(true);
				DialState.setDialInfo(CALL_MODE_OTT, mCallerUid, mCallerPhone, mCallId, mCalledPhone);
				ConnectionServiceHelper.startConnectionService(context);
			}

		} else {
			boolean isConn = ((USDKTcpService) USDKCallClient.getUSDKService(USDKCallClient.USDKTCPSERVICE)).isConnecting();
			Logger.info(USDKCallClient.TAG_USDK,"拨打电话检查连接状态:" + isConn);
			if (isConn) {
				outCallOTT(context, param, stateCallback);
			} else {
				DialState.setPendingDial(true);
				DialState.setDialInfo(CALL_MODE_AUTO, mCallerUid, mCallerPhone, mCallId, mCalledPhone);
				ConnectionServiceHelper.startConnectionService(context);
			}
		}
	}

	/**
	 * 发起普通电话
	 *
	 */
	public void outCallCustomized(final Context context, final USDKDialParamI param, final USDKDialCustomizedCallback stateCallback) {

		if(context == null) {
			Preconditions.throwIllegalArgument("context=null");
		}
		if(param == null) {
			Preconditions.throwIllegalArgument("param=null");
		}
		if(stateCallback == null) {
			Preconditions.throwIllegalArgument("stateCallback=null");
		}

		boolean isConn = ((USDKTcpService) USDKCallClient.getUSDKService(USDKCallClient.USDKTCPSERVICE)).isConnecting();
		Logger.info(USDKCallClient.TAG_USDK,"拨打电话检查连接状态:" + isConn);
		if (isConn) {
			// Success is reported before dialing, and outCallOTT gets a null state callback, so
			// this path sends no call-state events to the customized callback.
			stateCallback.onSuccess("success");
			outCallOTT(context, param, null);
		} else {
			// This is a single one-shot check after 4000 ms with no retry; cancel() inside run()
			// stops the Timer's thread once the task has run.
			final Timer timer=new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					timer.cancel();
					USDKCallClient.getInstance().runInMainThread(new Runnable() {

						@Override
						public void run() {
							// The connection is read again on the main thread; if it is still
							// down, onFail gets CODE_ONFAIL_DISTCPCONNECT_ERROR.
							boolean isConn = ((USDKTcpService) USDKCallClient.getUSDKService(USDKCallClient.USDKTCPSERVICE)).isConnecting();
							if(isConn){
								stateCallback.onSuccess("success");
								outCallOTT(context, param, null);
							}else{
								stateCallback.onFail(USDKDialCallback.CODE_ONFAIL_DISTCPCONNECT_ERROR, "tcp disconnect");
							}
						}
					});
				}
			}, 4*1000);
		}
	}

	/**
	 * 发起线上拨打
	 *
	 */
	public void outCallOTT(Context context, USDKDialParamI param, USDKDialStateCallbackI stateCallback) {
		CallDialPara stCallDialPara = new CallDialPara();
		// Engine mode mapping: dial type 3 becomes mode 6, type 1 becomes mode 4, and every other
		// type stays 5; for example, type 4 is sent as mode 5.
		int CallMode = 5;

		if(param.getDialType() == CALL_MODE_OTT){
			CallMode = 6;
		} else if(param.getDialType() == CALL_MODE_DIRECT ) {
			CallMode = 4;
		}

		// setDialParam has to run first, because it pushes the caller config and HD-voice mode to
		// the engine and fills the struct that pub_UGoDial sends.
		setDialParam(context,param,stCallDialPara,CallMode);

		AudioDeviceManager.getInstance().audioDeviceOccupy(0);
		// The called number is recorded for the QoS report before the dial starts.
		USDKCallQoSReport.getInstance().setCalleephone(param.getCalledPhone());
		UGoManager.getInstance().pub_UGoDial(stCallDialPara,0);
	}

	/**
	 * 发起线上电话
	 */
	@Deprecated
	public void outCallOTT(Context context,String callerPhone, String callerUid, String phone,String uid) {
		// This deprecated path sends a fixed mode 5 with the given phone and uid, and biz is empty
		// in either branch.
		USDKDialManagerUtil.UGo_SetConfig(callerUid, callerPhone);
		int networkType = NetworkUtils.getCurrentNetworkType(context);
		UGoManager.getInstance().pub_UGoHDVoiceSDPMode(networkType);

		CallDialPara stCallDialPara = new CallDialPara();

		if (TextUtils.isEmpty("")) {
			stCallDialPara.biz = "";

		} else {
			stCallDialPara.biz = "";
		}
		stCallDialPara.mode = 5;
		stCallDialPara.phone = phone;
		stCallDialPara.uid = uid;
		stCallDialPara.video_enable = 0;
		stCallDialPara.ucalltype = 0;
		AudioDeviceManager.getInstance().audioDeviceOccupy(0);
		UGoManager.getInstance().pub_UGoDial(stCallDialPara, 0);
	}


	/**
	 * 发起OTT直拨
	 *
	 * @param context
	 * @param param
	 * @param stateCallback
	 */
	public void outCallDirect(Context context, USDKDialParamI param, USDKDialStateCallbackI stateCallback) {
		CallDialPara stCallDialPara = new CallDialPara();
		// CALL_MODE_OTT_DIRECT (4) goes straight to the engine, the same mode outCallOTT uses for
		// CALL_MODE_DIRECT, but there is no audio-device occupy or QoS callee step here.
		int CallMode=CALL_MODE_OTT_DIRECT;

		setDialParam(context,param,stCallDialPara,CallMode);
		UGoManager.getInstance().pub_UGoDial(stCallDialPara, 0);
	}

	/**
	 * Reads the caller from UserSession and configures the engine with it; the struct's uid gets
	 * the empty call id, and the caller uid travels only through UGo_SetConfig.
	 */
	private void setDialParam(Context context, USDKDialParamI param, CallDialPara stCallDialPara,int CallMode) {
		String mCallerPhone = UserSession.getInstance().getCallerPhone(context);
		String mCallerUid = UserSession.getInstance().getUid();
		String mCalledPhone = param.getCalledPhone();
		String mCallId = "";
		boolean isNeedRecord = param.isNeedRecord();
		long limitTalkTime = param.getLimitTalkTime();

		USDKDialManagerUtil.UGo_SetConfig(mCallerUid, mCallerPhone);

		int networkType = NetworkUtils.getCurrentNetworkType(context);
		UGoManager.getInstance().pub_UGoHDVoiceSDPMode(networkType);

		stCallDialPara.mode=CallMode;
		stCallDialPara.phone = mCalledPhone;
		stCallDialPara.uid = mCallId;
		stCallDialPara.ucalltype = 0;
		stCallDialPara.video_enable = 0;
		// 通话时长限制通过 biz 传递
		stCallDialPara.biz = String.valueOf(limitTalkTime);

		// ucalltype was just set to 0, so it ends up either 0, or 10 when recording is needed.
		if (isNeedRecord) {
			stCallDialPara.ucalltype += 10;
		}

		Logger.info(USDKCallClient.TAG_USDK,"callerPhone =" + mCallerPhone + "   stCallDialPara=" + stCallDialPara);
	}
}
