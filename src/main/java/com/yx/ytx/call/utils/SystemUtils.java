/*
 * Static helpers for device identity, request signing and random tokens, stream reading, several
 * system state checks, and loading two native libraries bundled as class loader resources.
 * Identity lookups chain from device id to subscriber id to Wi-Fi MAC address, each step used only
 * when the one before comes back empty. The two library loaders each start a thread that copies
 * the library into a private app directory once and then loads it from there.
 */
package com.yx.ytx.call.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.yx.common.codec.CodecUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemUtils {

	/**
	 * Falls back to the subscriber id when the device id is null or empty; since getImsi turns
	 * null into an empty string, the result is at worst empty, not null.
	 */
	public static String getImei(Context context) {

		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// 手机IMEI
		String imei = manager.getDeviceId();
		if (imei == null || imei.length() == 0) {
			imei = getImsi(context);
		}
		return imei;
	}

	/**
	 * The MAC address is tried only when both device id and subscriber id are empty, and it
	 * returns its fixed default when Wi-Fi gives nothing.
	 */
	public static String getDeviceUniqueId(Context context) {
		String id = getImei(context);
		if (id == null || id.length() == 0) {
			id = getMacAddress(context);
		}
		return id;
	}

	/**
	 * Strips colons, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; with no Wi-Fi service, no
	 * connection info, an empty address or any exception, the default below is kept.
	 */
	public static String getMacAddress(Context context) {

		String mac = "000000000000";
		try {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMan == null ? null : wifiMan.getConnectionInfo();
			if (wifiInfo == null) {
				return mac;
			}

			if (!TextUtils.isEmpty(wifiInfo.getMacAddress())) {
				mac = wifiInfo.getMacAddress().replace(":", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mac;
	}

	public static String getImsi(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = manager.getSubscriberId();
		if (imsi == null) {
			imsi = "";
		}
		return imsi;
	}

	/**
	 * Adds a random 1 to 6 to the current milliseconds, e.g. 1000 plus 3 gives "1003", so ids made
	 * close together can repeat.
	 */
	public static String generateRandomId() {
		return String.valueOf(System.currentTimeMillis() + (int) (1 + Math.random() * 6));
	}

	/**
	 * Keeps the text after the first "?", or the whole string if there is none, splits it on "&",
	 * sorts the pairs as whole strings, joins only their URL-decoded values with no separator and
	 * encrypts that. Example: "p?b=2&a=1" sorts to "a=1","b=2" and signs "12".
	 */
	public static String signQueryString(String url) {
		String queryString = url;
		if (url.contains("?")) {
			int index = url.indexOf("?");
			queryString = url.substring(index + 1);
		}

		String[] params = queryString.split("&");
		if (params == null) {
			return "";
		}

		List<String> source = new ArrayList<String>();
		for (int i = 0; i < params.length; i++) {
			source.add(params[i]);
		}

		Collections.sort(source, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((String) o1).compareTo((String) o2);
			}
		});

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < source.size(); i++) {
			String value = source.get(i);
			// Only text after the first "=" is kept, so "a=x=y" gives "x=y", while a pair with no
			// "=" is used whole.
			int index = value.indexOf("=");
			if (index >= 0) {
				value = value.substring(index + 1);
			}

			try {
				// A malformed percent escape throws, and the raw value is appended instead, so one
				// bad pair does not stop signing.
				value = URLDecoder.decode(value);
				buffer.append(value);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				buffer.append(value);
			}
		}

		Log.i("USDKHttpUtil", buffer.toString());
		return CodecUtils.encrypt(buffer.toString());
	}

	/**
	 * UTF-8 URL encoding of the model name; null if encoding fails. getEncodedBrand does the same
	 * for the brand.
	 */
	public static String getEncodedModel() {
		try {
			return URLEncoder.encode(android.os.Build.MODEL, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public static String getEncodedBrand() {
		try {
			return URLEncoder.encode(android.os.Build.BRAND, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps each decimal digit of a random number to one of ten letters, so the nonce holds only
	 * those letters.
	 */
	public static String generateEncodedNonce() {
		char[] letters = { 'd', 'e', 'y', 'b', 'i', 'p', 'v', 'k', 'z', 'o' };
		String nonce = "";
		// num is 100 to 199 and the second term 256 to 2,559,744, so value has three to seven
		// digits and no sign; e.g. num 150 and multiplier 2 give 662, which maps to "vvy".
		int num = (int) (100 + Math.random() * 100);
		String value = String.valueOf((num + (int) (1 + Math.random() * 9999) * 256));
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			int index = Integer.parseInt(c + "");
			nonce = nonce + letters[index];
		}

		return nonce;
	}
	
	/**
	 * Reads to end of stream, closes the input and decodes the bytes with the platform default
	 * charset; any failure returns null. Calls are serialized on the class.
	 */
	public synchronized static String readStreamToString(InputStream is) {
		try {
			ByteArrayOutputStream outstr = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = is.read(buffer)) != -1) {
				outstr.write(buffer, 0, len);
			}
			outstr.flush();
			outstr.close();
			is.close();
			return outstr.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static int getCallState2(Context context) {
		TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int callState = teleManager.getCallState();

		return callState;
	}
	
	/**
	 * Looks at no more than 100 running services and compares each full class name with
	 * serviceName exactly; a null list or no match gives false.
	 */
	public static boolean isServiceRunning(Context context, String serviceName )  {
	    boolean isRunning = false;  
	     ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
	     List<ActivityManager.RunningServiceInfo> lists = am.getRunningServices(100);
	     if (lists != null) {
			for (int i = 0; i < lists.size(); i++) {
				ActivityManager.RunningServiceInfo info = lists.get(i);
				if (info.service.getClassName().toString().equals(serviceName)) {
					isRunning = true;
					break;
				}
			}
		}

	     return isRunning;
	}
	
	
	/**
	* 去掉空格后提取字符串中的全部数字
	*/
	public static String extractDigits(String src) {
		// Every run of digits is appended in order, e.g. "a1 2b34" gives "1234"; a null src
		// throws.
		src = src.replace(" ", "");
		Pattern pattern = Pattern.compile("(\\d+)");
		Matcher matcher = pattern.matcher(src);
		StringBuffer buffer = new StringBuffer();
		while (matcher.find()) {
			buffer.append(matcher.group());
		}

		return buffer.toString();
	}

	/*目标手机当前桌面是否是home*/
	public static boolean isHomeForeground(Context context) {
		return isTopActivityHome(context);
	}

	/*目标手机当前桌面是否是home*/
	public static boolean isTopActivityHome(Context context) {

		// Compares the package of the top task's top activity with every package that handles the
		// home intent; no home packages or no task gives false.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Only the top task is asked for; an empty list is not the home screen.
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
		for (ActivityManager.RunningTaskInfo info : runningTasks) {
			Log.e("getHomes-isHome", info.topActivity.getPackageName());
		}
		List<String> homes = getHomePackageNames(context);
		if (homes != null && homes.size() > 0 && !runningTasks.isEmpty()) {
			return homes.contains(runningTasks.get(0).topActivity.getPackageName());
		}
		return false;

	}

	/*获取桌面列表*/
	private static List<String> getHomePackageNames(Context context) {
		// A package with several home activities appears more than once, which the contains check
		// ignores.
		List<String> homes = new ArrayList<String>();

		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resloveinfos = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		for (ResolveInfo i : resloveinfos) {
			homes.add(i.activityInfo.packageName);
			Log.e("getHomes", i.activityInfo.packageName);
		}
		return homes;
	}

	/**
	* 判断是否是手机屏幕是否锁住
	*
	* @param context
	* @return true为锁屏 false为没锁屏
	*/
	public static boolean isKeyguardLocked(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (km.inKeyguardRestrictedInputMode()) {
			return true;
		}

		return false;
	}
	
	
	//判断是否是魅族手机
	public static boolean isMeizuDevice(){
		// Lower-cases the brand before checking either substring, so "MEIZU" matches too; the
		// brand is logged on each call.
		Log.e("mobile:",android.os.Build.BRAND);
		if(android.os.Build.BRAND.toLowerCase().contains("meizu")||
				android.os.Build.BRAND.toLowerCase().contains("alps")){
			return true;
		}
		return false;
	}

	
	/**
	 * 加载加密库
	 * @param context
	 */
	public static void loadEncryptLibrary(final Context context) {
		
		// Runs on a new thread and returns at once, giving the caller no signal of when or whether
		// the library loaded.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				File encryFile = null;  //本地加密库存储路径
				FileOutputStream encryOutputStream = null;
				InputStream encryStream = null;  //从源库读出的加密库
				ByteArrayOutputStream encryByteStream = null;  //源库临时转化为二进制存储
				
				try {
					/*写入本地项目files目录下*/
					File files = context.getDir("files", context.MODE_PRIVATE);
					
					// If the resource is not found, the thread logs and ends without loading
					// anything.
					encryStream = context.getClass().getClassLoader().getResourceAsStream("assets/libencrypt.so");
					if (encryStream == null) {
						Log.e("encryptStream---null", "encryptStream---null");
						return;
					}
					encryFile = new File(files, "libencry");

					// The file is written only once; a copy or load that fails deletes it, so the
					// next start copies it again.
					if (!encryFile.exists()) {

						encryOutputStream = new FileOutputStream(encryFile);
						encryByteStream = new ByteArrayOutputStream();

						byte[] buffer = new byte[1024];
						int len = -1;
						while ((len = encryStream.read(buffer)) != -1) {
							encryOutputStream.write(buffer, 0, len);
						}
						encryByteStream.close();
						encryByteStream = null;
						encryOutputStream.close();
						encryOutputStream = null;

					}
					Log.e("------", "encryload----:" + encryFile.getPath());
					// The path is absolute because it is built on the directory getDir returns, as
					// System.load needs.
					System.load(encryFile.getPath());

				} catch (Exception | UnsatisfiedLinkError e) {
					e.printStackTrace();
					if (encryFile != null) {
						encryFile.delete();
					}
				} finally{
					if (encryStream != null) {
						try {
							encryStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						encryStream = null;
					}
					if (encryByteStream != null) {
						try {
							encryByteStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						encryByteStream = null;
					}
					if (encryOutputStream != null) {
						try {
							encryOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						encryOutputStream = null;
					}
				}
			}
		}).start();
	
	}
	
	/*加载Uvo库文件*/
	public static void loadUvoLibrary(final Context context){
		// Same steps as loadEncryptLibrary for the Uvo library, except that the resource is looked
		// up before the directory is opened.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				File encryFile = null;//本地库存储路径
				FileOutputStream encryOutputStream = null;
				InputStream encryStream = null;//从源库读出的库
				ByteArrayOutputStream encryByteStream = null;//源库临时转化为二进制存储
				
				try {
					encryStream = context.getClass().getClassLoader().getResourceAsStream("assets/libUvo.so");
					if (encryStream == null) {
						Log.e("uvoStream---null", "uvoStream---null");
						return;
					}
				/*写入本地项目files目录下*/
				File files = context.getDir("files", context.MODE_PRIVATE);
				
				encryFile = new File(files, "libUvo");

				if (!encryFile.exists()) {
					encryOutputStream = new FileOutputStream(encryFile);
					encryByteStream = new ByteArrayOutputStream();

					byte[] buffer = new byte[1024];
					int len = -1;
					while ((len = encryStream.read(buffer)) != -1) {
						encryOutputStream.write(buffer, 0, len);
					}
					encryByteStream.close();
					encryByteStream = null;
					encryOutputStream.close();
					encryOutputStream = null;

				}
				Log.e("------", "uvoPath----:" + encryFile.getPath());
				System.load(encryFile.getPath());
				} catch (Exception | UnsatisfiedLinkError e) {
					e.printStackTrace();
					if (encryFile != null) {
						encryFile.delete();
					}
				} finally{
					if (encryStream != null) {
						try {
							encryStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						encryStream = null;
					}
					if (encryByteStream != null) {
						try {
							encryByteStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						encryByteStream = null;
					}
					if (encryOutputStream != null) {
						try {
							encryOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						encryOutputStream = null;
					}
				}
			}
		}).start();
	}

}
