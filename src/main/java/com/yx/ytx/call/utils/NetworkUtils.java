/*
 * Static helpers that ask the platform connectivity and telephony services whether the device is
 * online and sort the current network into the integer codes declared below. There are two
 * classifiers. resolveNetworkType, reached through getNetworkType2 and getCurrentNetworkType, maps
 * the active network's type and asks telephony for the radio generation. getNetworkClass works
 * from the network's type name and subtype, and falls back to the mobile network when none is
 * active. The only shared state is a lazily created Wi-Fi lock, taken by acquireWifiLock and
 * dropped by releaseWifiLock.
 */
package com.yx.ytx.call.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

public class NetworkUtils {
	private static final String TAG = USDKCallClient.TAG_USDK;

	/**
	 * Codes returned by the classifiers: -1 means no network was found or reading it failed, and
	 * 10 covers any connection type not named here.
	 */
	public static final int NETWORK_UNKNOWN = -1;
	public static final int TYPE_ETHERNET = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_2G = 2;
	public static final int TYPE_3G = 3;
	public static final int TYPE_4G = 4;
	public static final int TYPE_OTHER = 10;

	/**
	 * True only when an active network exists, reports isConnected and is in state CONNECTED; a
	 * missing service, a null context or any thrown exception gives false.
	 */
	public static boolean isConnected(Context context) {
		boolean connected = false;

		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null && ni.isConnected()) {
					if (ni.getState() == NetworkInfo.State.CONNECTED) {
						connected = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			connected = false;
		}

		return connected;
	}

	/**
	 * Compares the active network's type name with "WIFI" exactly and case-sensitively, and does
	 * not check whether that network is connected.
	 */
	public static boolean isWifiConnected(Context context) {
		if (context == null) {
			return false;
		}

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm == null) {
			return false;
		}
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if ((networkInfo != null)
				&& ("WIFI".equals(networkInfo.getTypeName()))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * For mobile, the radio type comes from telephony rather than from the network's subtype; for
	 * example HSDPA passes isThreeGOrAbove but fails isLteNetwork, giving TYPE_3G. No active
	 * network gives NETWORK_UNKNOWN.
	 */
	private static int resolveNetworkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		if (null != info) {
			switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return NetworkUtils.TYPE_WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				// LTE also passes the 3G test, so the LTE check sits inside it to raise the result
				// to TYPE_4G.
				if (isThreeGOrAbove(context)) {
					if (NetworkUtils.isLteNetwork(context)) {
						return NetworkUtils.TYPE_4G;
					}
					return NetworkUtils.TYPE_3G;
				}
				return NetworkUtils.TYPE_2G;
			case ConnectivityManager.TYPE_ETHERNET:
				return NetworkUtils.TYPE_ETHERNET;
			// Any other connection type, such as a VPN or Bluetooth, is TYPE_OTHER.
			default:
				return NetworkUtils.TYPE_OTHER;
			}
		}
		return NetworkUtils.NETWORK_UNKNOWN;
	}

	/**
	 * True only when telephony reports LTE; a missing telephony service or any exception gives
	 * false instead of throwing.
	 */
	public static boolean isLteNetwork(Context context) {
		boolean result = false;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int networkType = tm.getNetworkType();
			if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	private static boolean isThreeGOrAbove(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Each subtype decides 3G-or-above; a subtype not listed, including newer ones after
			// HSPA+, counts as below 3G.
			switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return false;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return false; // GPRS
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return false;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return true; // UMTS
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return false; // CDMA
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return true; // EVDO revision 0
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return true; // EVDO revision A
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return false;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return false; // iDEN
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return true; // EVDO revision B
			case TelephonyManager.NETWORK_TYPE_LTE:
				return true; // 4G
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return true; // eHRPD
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return true; // HSPA+
			default:
				return false;
			}
		} catch (Exception e) {
			// Exceptions, for example from a missing telephony service, are logged and counted as
			// below 3G.
			Logger.error(TAG, "e=" + e.getLocalizedMessage());
			return false;
		}
	}

	 /*检测是否有可用的网络*/
	public static boolean isAnyNetworkConnected(Context context) {
		// Unlike isConnected, scans every network the platform reports, not just the active one,
		// and returns true at the first in state CONNECTED; the state and type name of each entry
		// checked are logged.
		if (context == null) {
			return false;
		}

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm == null) {
			return false;
		}

		NetworkInfo[] allNetworkunfo = cm.getAllNetworkInfo();
		if (allNetworkunfo != null && allNetworkunfo.length > 0) {
			for(int i = 0; i < allNetworkunfo.length; i++) {
				Logger.info(TAG, i +"===状态===" + allNetworkunfo[i].getState());
				Logger.info(TAG, i + "===类型===" + allNetworkunfo[i].getTypeName());
				if(allNetworkunfo[i].getState() == NetworkInfo.State.CONNECTED) {
					Logger.info(TAG, i +"===状态===" + true);
					return true;
				}
				Logger.info(TAG, i +"===状态===" + false);
			}
			
		}

		return false;
	}

	private static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/*检测网络类型*/
	public static int getNetworkClass(Context context) {
		// With no active network on SDK levels above 19, falls back to the mobile network's info
		// and reports TYPE_3G for a type named "Cellular" without checking its state; any other
		// info goes on to the name checks below.
		NetworkInfo info = null;
		ConnectivityManager mgr = null;
		try {
			mgr = getConnectivityManager(context);
			info = mgr.getActiveNetworkInfo();
			if (info == null) {
				if (Build.VERSION.SDK_INT > 19) {
					info = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if (info == null) {
						return NETWORK_UNKNOWN;
					}
					if ("Cellular".equalsIgnoreCase(info.getTypeName())) {
						return TYPE_3G;
					}
				}
			}

		} catch (Exception e) {
			return NETWORK_UNKNOWN;
		}
		
		try {
			int subType = info != null ? info.getSubtype()
					: -1;

			// When info is still null this call throws, and the empty catch below turns that into
			// NETWORK_UNKNOWN.
			boolean isConnected = info.isConnected();
			if (info != null && isConnected
					&& info.getState() == NetworkInfo.State.CONNECTED) {
				String strSubTypeName = info.getTypeName();
				if (TextUtils.isEmpty(strSubTypeName)) {
					return NETWORK_UNKNOWN;
				}
				// Lower-casing lets "WIFI" and "MOBILE" match; "wifi" must match whole, while any
				// name containing "mobile" counts as mobile.
				strSubTypeName = strSubTypeName.toLowerCase();

				if ("wifi".equals(strSubTypeName)) {
					return TYPE_WIFI;
				} else if (strSubTypeName.contains("mobile")) {
					// LTE gives 4G and the listed 3G radios give 3G; any other subtype, for
					// example EDGE or GPRS, becomes TYPE_2G.
					switch (subType) {
					case TelephonyManager.NETWORK_TYPE_LTE:
						return TYPE_4G;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						return TYPE_3G;
					default:
						return TYPE_2G;
					}
				} else if ("cellular".equals(strSubTypeName)) {
					// Both branches return 4G, so any connected "cellular" network reports 4G.
					if (subType == TelephonyManager.NETWORK_TYPE_LTE)
						return TYPE_4G;
					else
						return TYPE_4G;
				}
			}
		} catch (Exception e) {

		}
		return NETWORK_UNKNOWN;
	}

	/**
	 * Delegates to resolveNetworkType; getCurrentNetworkType calls this, so both give the same
	 * code.
	 */
	public static final int getNetworkType2(Context context) {
		return resolveNetworkType(context);
	}

	public static final int getCurrentNetworkType(Context context) {
		return getNetworkType2(context);
	}

	/**
	 * One lock shared by every caller of the acquire and release helpers, created on first acquire
	 * and kept afterwards.
	 */
	private static WifiManager.WifiLock wifiLock = null;
	public static void acquireWifiLock(Context context){
		if(wifiLock == null){
			WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			wifiLock = wm.createWifiLock("youxin");
			// Not reference counted, so one release frees the lock however many times acquire ran.
			wifiLock.setReferenceCounted(false);
		}
		if(!wifiLock.isHeld()){
			wifiLock.acquire();
		}
	}
	
	/**
	 * Does nothing if the lock was never created or is not held, so it may be called before any
	 * acquire.
	 */
	public static void releaseWifiLock(){
		if(wifiLock != null && wifiLock.isHeld()){
			wifiLock.release();
		}
	}
	
	/**
	 * Reports the active network's isAvailable flag, which can be true before the network is
	 * connected; a null context or no active network gives false.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		if (context == null)
		{
			return false;
		}
		
		ConnectivityManager csManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = csManager.getActiveNetworkInfo();
		
		if (networkInfo == null)
		{
			return false;
		}
		Logger.info(TAG,"networkInfo=" +  networkInfo);
		return networkInfo.isAvailable();
	}
}
