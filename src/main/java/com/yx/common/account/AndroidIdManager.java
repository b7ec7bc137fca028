/*
 * A process-wide singleton that reads the device's ANDROID_ID and caches it, so later load calls
 * reuse the stored value.
 */
package com.yx.common.account;

import android.content.Context;
import android.provider.Settings;

/**
 * 读取并缓存设备的 ANDROID_ID
 */
public class AndroidIdManager {

	private static final AndroidIdManager INSTANCE = new AndroidIdManager();
	private String androidId;

	public static AndroidIdManager getInstance() {
		return INSTANCE;
	}

	public void load(Context context) {
		// If the system returns null, the next load call reads it again.
		if (androidId == null) {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}
}
