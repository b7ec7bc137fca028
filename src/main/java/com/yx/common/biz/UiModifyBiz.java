/*
 * Checks, once per SDK version, whether the bundled "uxin_logo" drawable differs from the expected
 * image, and counts a "sdk_icon_changed" event when it does. needsCheck compares the version
 * stored in private preferences with the current one. hasModifiedLogo compares an MD5 of the
 * bitmap bytes against USDKCallClient.LOGO_MD5.
 */
package com.yx.common.biz;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.prefs.PrefsManager;
import com.yx.ytx.call.report.EventReporter;
import com.yx.ytx.call.utils.ImageSaver;
import com.yx.ytx.call.utils.Md5Utils;
import com.yx.ytx.call.utils.ResourceUtils;

public class UiModifyBiz {

	private final static String PREF_NAME = "USDKUIModifyBiz";
	private final static String KEY_LOGO = "UI_LOGO";

	private final static String TAG = USDKCallClient.TAG_USDK;
	private final static String LOG_PREFIX = "BIZ_UIMODIFY ";

	public static void modifyUi(Context context) {

		boolean hasCheck = needsCheck(context);
		Logger.infoWithLabel(TAG, LOG_PREFIX, " hasCheck=" + hasCheck);
		if (!hasCheck) {
			return;
		}

		// Records this version as checked before hashing, so a failed or unchanged check is not
		// repeated until the SDK version changes.
		updateLogoSetting(context, false);
		// check Logo
		boolean hasModifyLogo = hasModifiedLogo(context);
		Logger.infoWithLabel(TAG, LOG_PREFIX, " hasModifyLogo=" + hasModifyLogo);
		if (!hasModifyLogo) {
			return;
		}

		sendIconChangedEvent(context);
	}

	private static void updateLogoSetting(Context context, boolean reset) {
		final String ver = USDKCallClient.UXIN_CALL_SDK_VERSION;
		// Storing an empty string makes needsCheck treat the logo as never checked; here it is
		// only called with reset false.
		if (reset) {
			PrefsManager.save(context, PREF_NAME, KEY_LOGO, "");
		} else {
			PrefsManager.save(context, PREF_NAME, KEY_LOGO, ver);
		}
	}

	private static void sendIconChangedEvent(Context context) {
		EventReporter.getInstance().increment(context, "sdk_icon_changed");
	}

	private static boolean hasModifiedLogo(Context context) {
		String resourceName = "uxin_logo";
		boolean ret = false;
		try {

			Bitmap bitmap = ImageSaver.loadBitmap(context,
					ResourceUtils.getDrawableId(context, resourceName));

			byte[] image = ImageSaver.toBytes(bitmap);
			String md5Value = Md5Utils.md5Hex(image);
			Logger.infoWithLabel(TAG, LOG_PREFIX, "MD5Value =" + md5Value);

			// Any failure while loading or hashing leaves ret false, so an error is never reported
			// as a modified logo.
			ret = !USDKCallClient.LOGO_MD5.equals(md5Value);

		} catch (Exception e) {
			Logger.infoWithLabel(TAG, LOG_PREFIX,
					"e=" + e.getLocalizedMessage());
		}
		return ret;
	}

	private static boolean needsCheck(Context context) {
		final String ver = USDKCallClient.UXIN_CALL_SDK_VERSION;
		String preVer = (String) PrefsManager.load(context, PREF_NAME,
				KEY_LOGO, "");
		// Example: stored "" (first run) gives true; a stored value equal to the current version
		// gives false; any other stored version gives true.
		if (TextUtils.isEmpty(preVer)) {
			return true;
		} else if (ver.equals(preVer)) {
			return false;
		}
		return true;
	}
}
