/*
 * Holds SDK-wide constants (log tags, version strings, socket operation codes, notification IDs,
 * broadcast names) and a lazily created singleton that keeps the application Context, a
 * main-looper Handler and three service references. registerUSDK is meant to run first. It stores
 * the context here and in UserSession, sets the mode, app key and app id, and then starts the
 * dependent subsystems. getUSDKService later builds the dial service from that stored context.
 * Storage paths are derived from external storage and the app id held by UserSession, and each
 * service instance is created on first request and cached in its field.
 */
package com.yx.ytx.call.client;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.yx.activity.USDKInCallActivity;
import com.yx.activity.USDKLoginActivity;
import com.yx.activity.USDKOutCallActivity;
import com.yx.api.USDKApi;
import com.yx.common.SdkBuild;
import com.yx.common.account.AndroidIdManager;
import com.yx.common.account.ConnectionServiceHelper;
import com.yx.common.account.UserSession;
import com.yx.common.biz.BizStarter;
import com.yx.common.net.usdk.UsdkHttp;
import com.yx.network.tcp.USDKTcpProxy;
import com.yx.network.tcp.USDKTcpService;
import com.yx.ytx.call.dial.USDKDialManagerDefault;
import com.yx.ytx.call.dial.USDKDialService;
import com.yx.ytx.call.dial.USDKDialServiceImpl;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.manager.USDKDialManager;
import com.yx.ytx.call.manager.USDKSPManager;
import com.yx.ytx.call.prefs.PrefsManager;
import com.yx.ytx.call.ugo.USDKUGOService;
import com.yx.ytx.call.ugo.USDKUGOServiceImpl;

/**
 * 综合管理类，包含sdk运行时必要的一些变量，常量，以及管理方法
 */
public class USDKCallClient {

	// LOG
	public static String TAG_USDK = "TAG_USDK";
	/**
	 * These tags copy TAG_USDK when the class is initialized; since TAG_USDK is not final,
	 * assigning it a new value later does not change them.
	 */
	public static String TAG_UGOSERVE = TAG_USDK;
	public static String TAG_USDKTCPMANAGER = TAG_USDK;
	public static final String TAG_RESPONSEDATA = TAG_USDK;
	public static final String TAG_REPORT = "TAG_REPORT";
	public static final String TAG_HEARTBEAT = TAG_USDK;
	public static final String TAG_TEST = "TAG_TEST";
	public static final String TAG_TRANCE = "TAG_TRANCE";
	/**
	 * The BIZ_ prefixes end in a space because they are concatenated directly in front of message
	 * text, as in show.
	 */
	public static final String BIZ_PFO = "BIZ_PFO ";
	public static final String BIZ_BUILD = "BIZ_BUILD ";
	public static final String BIZ_UIMODIFY = "BIZ_UIMODIFY ";
	public static final String BIZ_ACCESS_TCP = "BIZ_ACCESS_TCP";
	
	public static final String LOGO_MD5 = "31ddc5a1a629295c41f1b7248a3ce9f1";
	private static final String DIRFILE = "UxinSDK";
	
	//crm
	public static final String TAG_CRM = "CRM ";
	
	// DIALPLATE
	public static final String TAG_DIALPLATE = "DIALPLATE ";
	
	public static final String TAG_BrandContact = "BrandC ";
	
	

	/**
	 * APIV, PV and UXIN_CALL_SDK_VERSION are also sent by EventReporter as the apiv, pv and appv
	 * fields of each event report.
	 */
	public static final String APIV = "1";
	public static String UXIN_CALL_SDK_VERSION = "4.9.0";//应用层软件的版本号
	public static String UXIN_SDK_VERSION = "1.9.0.5";
	public static String PV = "1";
	public static String UXIN_CALL_APP_VERSION = "58_SDK_0_1";
	public static String UXIN_CALL_SDK_PV = "android";
	public static String UXIN_CALL_SDK_U = "5998";
	public static int SN = 0;

	// socket
	public static final int HEARTBEAT_ID = 10001;
	public static final int SOCKET_INTERNAL_TYPE = 0;
	/**
	 * 通话
	 */
	public static final int SOCKET_CALL = 10;
	/**
	 * 登录状态出现异常
	 */
	public static final int SOCKET_LOGIN_STATUS_OP = 1;
	/**
	 * 连接状态 
	 */
	public static final int SOCKET_CONNET_OP = 5;
	/**
	 * 强制下线
	 */
	public static final int SOCKET_COMPULSORY_OP = 6;
	/**
	 * 服务停止
	 */
	public static final int SOCKET_SERVICE_STOP_OP = 7;
	/**
	 * 心跳超时断网，保持登录状态
	 */
	public static final int SOCKET_SERVICE_HEART_TIMEOUT = 8;

	public static final int ACTION_TO_INCALL = 10100;

	/**
	 * Consecutive distinct IDs, so each notification kind can be posted or cancelled on its own;
	 * posting again with the same ID replaces that notification.
	 */
	public static final int NOTIFICATION_ID_INCOMMING_NORMAL = 10103;
	public static final int NOTIFICATION_ID_INCOMING_BIG_VIEW_ACTION = 10104;
	public static final int NOTIFICATION_ID_INCOMING_HEAD_VIEW_ACTION = 10105;
	public static final int NOTIFICATION_ID_ANSWER = 10106;
	public static final int NOTIFICATION_ID_HANGUP = 10107;
	
	// broadCast
	public static final String BRAODCAST_UPDATE_UGO_CONNECT_STATE = "updataUgoConnectState";
	public static final String BRAODCAST_UPDATE_UGO_CONNECT_STATE_KEY = "updataUgoConnectStateKey";
	

	/**
	 * The JVM initializes this holder only on the first getInstance call, so the single instance
	 * and its Handler are created lazily and exactly once.
	 */
	private static class SingletonStaticInternalClass {
		private static final USDKCallClient instance = new USDKCallClient();
	}

	public static USDKCallClient getInstance() {
		return SingletonStaticInternalClass.instance;
	}

	private USDKCallClient() {
		this.init();
	}

	/**
	 * The Handler is bound to the main looper, so anything posted through runInMainThread runs on
	 * the UI thread whatever thread calls it.
	 */
	private void init() {
		Looper looper = Looper.getMainLooper();
		handler = new Handler(looper);
	}

	/**
	 * Stays null until setContext, which registerUSDK calls; getUSDKService passes this value to
	 * USDKDialServiceImpl, so a dial service requested before registration receives null.
	 */
	private Context context = null;
	private Handler handler = null;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 获取 bitmap cache目录
	 * 
	 * @return
	 */
	public static String getBitMapCacheDir() {
		// Example: with root /storage/emulated/0 and app id A1 this gives
		// /storage/emulated/0/UxinSDK/A1/image.
		return getUSDKDir() + "/" + "image";
	}
	
	/**
	 * 获取联系人图片位置
	 * @return
	 */
	public static String getContactsDir() {
		return getUSDKDir() + "/" + "contacts" + "/" + "image"; 
	}

	/**
	 * 获取USDK目录
	 */
	public static String getUSDKDir() {
		// The /mnt fallback is used only when getExternalStorageDirectory throws; the exception is
		// logged and the path is still built from the fallback.
		String rootDir = "/mnt";
		try {
			rootDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		} catch (Exception e) {
			Logger.info(TAG_USDK, "e=" + e.getMessage());
		}
		// The app id is read on every call, so every derived directory follows the id currently
		// stored in UserSession.
		String appId = UserSession.getInstance().getAppId();
		return rootDir + "/" + DIRFILE + "/" + appId;
	}

	/**
	 * 获取Android端日志目录
	 */
	public static String getUSDKLogDir() {
		// Unlike getUSDKDir this path has no storage root; with app id A1 it is UxinSDK/A1/log.
		return "UxinSDK/" + UserSession.getInstance().getAppId() + "/"
				+ "log";
	}
	
	/**
	 * 获取Crash日志地址
	 * @return
	 */
	public static String getUSDKCrashLogDir() {
		// Same base as the log directory plus crash, e.g. UxinSDK/A1/log/crash.
		return "UxinSDK/" + UserSession.getInstance().getAppId() + "/"
		+ "log" + "/" + "crash";
	}

	/**
	 * 展示一些信息
	 */
	public static void show(Context context) {
		Logger.info(USDKCallClient.TAG_USDK, BIZ_BUILD + "USDKVersion="
				+ UXIN_SDK_VERSION);

		Logger.info(USDKCallClient.TAG_USDK, BIZ_BUILD
				+ "UXIN_CALL_SDK_VERSION=" + UXIN_CALL_SDK_VERSION);

		Logger.info(USDKCallClient.TAG_USDK, BIZ_BUILD + "url="
				+ UsdkHttp.loadCurrentHost(context));
	}

	/**
	 * 向Android实时通话提供一些必要的参数.
	 * 
	 * @param context 上下文
	 * @param appKey Android实时通话平台分配的AppKey
	 * @param appId Android实时通话平台分配的AppId
	 */
	public static void registerUSDK(Context context, String appKey, String appId) {
		Logger.info("registerUSDK");
		// 设置context
		USDKCallClient.getInstance().setContext(context);
		UserSession.getInstance().setContext(context);
		// 设置运营模式
		UserSession.getInstance().setMode(UserSession.MODE_DEMO);
		// 设置AppKey AppId
		UserSession.getInstance().setAppKey(context, appKey);
		UserSession.getInstance().setAppId(context, appId);

		SdkBuild.init(context);

		//获取androidid
		AndroidIdManager.getInstance().load(context);

		// 设置程序登录界面和通话界面
		USDKApi.getInstance().setLoginActivity(
				USDKLoginActivity.class.getName());
		USDKApi.getInstance().setInCallActivity(
				USDKInCallActivity.class.getName(), null);
		USDKApi.getInstance().setOutCallActivity(
				USDKOutCallActivity.class.getName(), null);//拨号盘

		// UGo is initialized only after the app key and id are stored, and before the connection
		// service is restarted and BizStarter receives the same key and id.
		USDKUGOServiceImpl.getInstance().initUGo(context);

		// restartService
		ConnectionServiceHelper.restartConnectionService(context);
		
		//加入UA统计
		BizStarter.init(context, appKey, appId);
	}

	
	private USDKTcpService tcpService = null;

	/**
	 * @return the tcpService
	 */
	public USDKTcpService getTcpService() {
		return tcpService;
	}

	/**
	 * @param tcpService the tcpService to set
	 */
	public void setTcpService(USDKTcpService tcpService) {
		this.tcpService = tcpService;
	}
	
	private USDKDialService dialService = null;

	/**
	 * @return the dialService
	 */
	public USDKDialService getDialService() {
		return dialService;
	}

	/**
	 * @param dialService the dialService to set
	 */
	public void setDialService(USDKDialService dialService) {
		this.dialService = dialService;
	}
	
	private USDKUGOService ugoService = null;

	/**
	 * @return the ugoService
	 */
	public USDKUGOService getUgoService() {
		return ugoService;
	}

	/**
	 * @param ugoService the ugoService to set
	 */
	public void setUgoService(USDKUGOService ugoService) {
		this.ugoService = ugoService;
	}

	/**
	 * Service type codes understood by getUSDKService; any other value makes it return null.
	 */
	public final static int USDKTCPSERVICE = 1;
	public final static int USDKDIALSERVICE = 2;
	public final static int USDKUGOSERVICE = 3;
	
	/**
	 * 获取usdk service
	 */
	public static Object getUSDKService(int serviceType) {
		// Each branch reuses the cached service or creates and caches one; e.g. the first call
		// with 2 builds USDKDialServiceImpl from the stored context, and later calls return that
		// same object. Type 3 caches the USDKUGOServiceImpl singleton. Callers cast the returned
		// Object to the matching interface.
		Object object = null;
		if(serviceType == USDKTCPSERVICE) {
			USDKTcpService service = getInstance().getTcpService();
			if(service == null) {
				service = new USDKTcpProxy();
				getInstance().setTcpService(service);
			}
			object = service;
		} else if(serviceType == USDKDIALSERVICE) {
			USDKDialService service = getInstance().getDialService();
			if(service == null) {
				service = new USDKDialServiceImpl(getInstance().context);
				getInstance().setDialService(service);
			}
			object = service;
		} else if(serviceType == USDKUGOSERVICE) {
			USDKUGOService service = getInstance().getUgoService();
			if(service == null) {
				service = USDKUGOServiceImpl.getInstance();
				getInstance().setUgoService(service);
			}
			object = service;
		}
		return object;
	}
	
	/**
	 * Run Task in UI Thread.
	 * @param runnable
	 */
	public void runInMainThread(Runnable runnable) {
		// The handler is always set by the constructor, so in practice this check only drops a
		// null runnable silently.
		if(handler != null && runnable != null) {
			handler.post(runnable);
		}
	}
	
	/**
	 * These accessors hold no state here and just return the UserSession, default dial manager and
	 * PrefsManager singletons.
	 */
	public UserSession userManager() {
		return UserSession.getInstance();
	}
	
	public USDKDialManager dialManager() {
		return USDKDialManagerDefault.getInstance();
	}
	
	public USDKSPManager spManager() {
		return PrefsManager.getInstance();
	}

}
