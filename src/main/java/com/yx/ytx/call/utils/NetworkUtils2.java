/*
 * Classifies the device's current network into the NETWORK_* codes and, along the way, records a
 * matching mode string or a numeric status on the shared USDKCallQoSReport singleton.
 * getNetworkType3 is the core classifier. getNetworkTypeCompat and isWifiConnected build on it,
 * and networkTypeName turns a code into a label. The remaining helpers read Wi-Fi connection
 * details and manage one static Wi-Fi lock, which acquireWifiLock creates lazily and
 * releaseWifiLock frees.
 */
package com.yx.ytx.call.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yx.ugo.USDKCallQoSReport;

@SuppressWarnings("ALL")
public class NetworkUtils2 {
	/**
	 * Codes returned by getNetworkType3; networkTypeName maps each one to a label and maps any
	 * other value to "none".
	 */
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_2G = 2;
	public static final int NETWORK_3G = 3;
	public static final int NETWORK_4G = 4;

	/**
	 * 检查当前系统是否联网
	 */
	public static boolean isNetworkConnected(Context context) {
		// Any exception during the lookup, such as one from a null context, is swallowed, and the
		// method then reports not connected.
		boolean isConnected = false;
		try {
			NetworkInfo netWorkInfo = getConnectivityManager(context).getActiveNetworkInfo();
			if (netWorkInfo != null && netWorkInfo.isConnected()
					&& netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
				isConnected = true;
			}
		} catch (Exception e) {
		}
		return isConnected;
	}

	/**
	 * 获取网络类型
	 */
	public static int getNetworkType3(Context context) {
		// Unlike isNetworkConnected, there is no try/catch here, so a null context or a missing
		// service throws to the caller.
		ConnectivityManager manager = getConnectivityManager(context);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo == null) {
			// On API levels above 19 with no active network, the mobile network info is consulted
			// instead. A "Cellular" type name in any case is reported as 3G without checking
			// whether it is connected.
			if (Build.VERSION.SDK_INT > 19) {
				networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (networkInfo == null) {
					return NetworkUtils2.NETWORK_NONE;
				}
				if ("Cellular".equalsIgnoreCase(networkInfo.getTypeName())) {
					USDKCallQoSReport.getInstance().setNetmode("3g");
					return NETWORK_3G;
				}
			}
		}
		// -1 only survives when networkInfo is null, and in that case the connected check below
		// fails and NETWORK_NONE is returned.
		int networkType = -1;
		if (networkInfo != null) {
			networkType = networkInfo.getSubtype();
		}
		// Only a connected network is classified further, so an unconnected mobile info from the
		// fallback above ends up as NETWORK_NONE.
		if (networkInfo != null && networkInfo.isConnected()
				&& networkInfo.getState() == NetworkInfo.State.CONNECTED) {

			String name = networkInfo.getTypeName();
			if (TextUtils.isEmpty(name)) {
				return NETWORK_NONE;
			}
			// Lowercasing lets type names such as "WIFI" or "MOBILE" match the literals below.
			name = name.toLowerCase();
			if ("wifi".equals(name)) {
				USDKCallQoSReport.getInstance().setNetmode("wifi");
				return NETWORK_WIFI;
			} else if (name.contains("mobile")) {
				// The subtype decides the generation and the mode string sent to the QoS report.
				// For example, HSPA gives NETWORK_3G with "3g", LTE gives NETWORK_4G with "4g",
				// and any subtype not listed falls to the default NETWORK_2G.
				switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					USDKCallQoSReport.getInstance().setNetmode("2g");
					return NETWORK_2G;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					USDKCallQoSReport.getInstance().setNetmode("3g");
					return NETWORK_3G;
				case TelephonyManager.NETWORK_TYPE_LTE:
					USDKCallQoSReport.getInstance().setNetmode("4g");
					return NETWORK_4G;
				default:
					USDKCallQoSReport.getInstance().setNetmode("2g");
					return NETWORK_2G;
				}
			} else if ("cellular".equals(name)) {
				if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
					USDKCallQoSReport.getInstance().setNetmode("4g");
					return NETWORK_4G;
				}
				USDKCallQoSReport.getInstance().setNetmode("3g");
				return NETWORK_3G;
			}
		}
		return NETWORK_NONE;
	}

	/**
	 * Folds 4G into 3G, so an LTE connection returns NETWORK_3G here, while getNetworkType3 has
	 * still recorded "4g" on the QoS report.
	 */
	public static int getNetworkTypeCompat(Context context) {
		int type = getNetworkType3(context);

		if (type == NETWORK_4G) {
			type = NETWORK_3G;
		}
		return type;
	}

	/**
	 * Writes one status to the QoS report instead of returning it. It writes 100 when nothing
	 * usable is found, 101 for Wi-Fi and 102 for the fallback "Cellular" case. For any other
	 * connected network it writes the raw TelephonyManager network type.
	 */
	public static void reportNetStat(Context context) {
		if (context == null) {
			USDKCallQoSReport.getInstance().setNetstat(100);
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			USDKCallQoSReport.getInstance().setNetstat(100);
			return;
		}
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null) {
			// Uses the same API-above-19 mobile fallback as getNetworkType3.
			if (Build.VERSION.SDK_INT > 19) {
				networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (networkInfo == null) {
					USDKCallQoSReport.getInstance().setNetstat(100);
					return;
				}
				if ("Cellular".equalsIgnoreCase(networkInfo.getTypeName())) {
					USDKCallQoSReport.getInstance().setNetstat(102);
					return;
				}
			}
		}
		// Unlike getNetworkType3, only isConnected is checked here, not the CONNECTED state.
		if (networkInfo != null && networkInfo.isConnected()) {
			if ("WIFI".equalsIgnoreCase(networkInfo.getTypeName())) {
				USDKCallQoSReport.getInstance().setNetstat(101);
				return;
			} else if (networkInfo.getTypeName() != null) {
				// Any connected non-Wi-Fi network that has a type name reports the telephony
				// network type as it is.
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				int inetype = telephonyManager.getNetworkType();
				USDKCallQoSReport.getInstance().setNetstat(inetype);
				return;
			}
		}
		USDKCallQoSReport.getInstance().setNetstat(100);
		return;
	}

	/**
	 * Goes through getNetworkType3, so it also updates the QoS net mode as a side effect.
	 */
	public static boolean isWifiConnected(Context context) {
		int type = getNetworkType3(context);
		if (type == NETWORK_WIFI) {
			return true;
		}
		return false;
	}

	public static String networkTypeName(int type) {
		switch (type) {
		case NETWORK_2G:
			return "2G";
		case NETWORK_3G:
			return "3G";
		case NETWORK_4G:
			return "4G";
		case NETWORK_WIFI:
			return "wifi";
		}
		return "none";
	}

	public static int getWifiRssi(Context context) {
		// -100 is returned when the Wi-Fi manager or the connection info is unavailable or throws.
		int rssi = -100;
		try {
			WifiManager wm = getWifiManager(context);
			WifiInfo wifiInfo = wm.getConnectionInfo();
			if (wifiInfo != null)
				rssi = wifiInfo.getRssi();
		} catch (Exception e) {
		}
		return rssi;
	}

	public static String getWifiSsid(Context context) {
		// An empty string is returned on failure; otherwise the SSID is returned exactly as
		// WifiInfo gives it.
		String ssid = "";
		try {
			WifiManager wm = getWifiManager(context);
			WifiInfo wifiInfo = wm.getConnectionInfo();
			if (wifiInfo != null)
				ssid = wifiInfo.getSSID();
		} catch (Exception e) {
		}
		return ssid;
	}

	/**
	 * Removes the colons by joining each colon-separated group in order. A null info, an
	 * exception, an empty address or an address without any colon yields an empty string.
	 */
	public static String getWifiMacAddress(Context context) {
		WifiInfo info = null;
		try {
			WifiManager wifiMan = getWifiManager(context);
			info = wifiMan.getConnectionInfo();
		} catch (Exception e) {
		}
		StringBuilder sb = new StringBuilder();
		if (info != null) {
			String macAddress = info.getMacAddress();
			if (!TextUtils.isEmpty(macAddress) && macAddress.indexOf(":") > -1) {
				String temp[] = macAddress.split(":");
				for (String string : temp) {
					sb.append(string);
				}
			}
		}
		return sb.toString();
	}

    /**
     * A single lock is shared by all callers and kept after release, so later acquires reuse it.
     */
    private static WifiManager.WifiLock wifiLock = null;

    /**
     * The first call creates the lock with a fixed tag and makes it non-reference-counted, so one
     * release undoes any number of acquires. The isHeld check stops a repeat acquire.
     */
    public static void acquireWifiLock(Context context) {
        if (wifiLock == null) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock("youxin");
            wifiLock.setReferenceCounted(false);
        }
        if(!wifiLock.isHeld()){
            wifiLock.acquire();
        }
    }

    /**
     * Does nothing if the lock was never created or is not held.
     */
    public static void releaseWifiLock() {
        if (wifiLock != null) {
            if (wifiLock.isHeld()){
                wifiLock.release();
            }
        }
    }

	private static WifiManager getWifiManager(Context context) {
		return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	private static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
