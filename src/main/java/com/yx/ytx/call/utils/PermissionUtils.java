/*
 * Runtime permission helpers: check a permission for a context, check audio recording against the
 * SDK's stored context, or request a permission from an activity.
 */
package com.yx.ytx.call.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.yx.ytx.call.client.USDKCallClient;

/**
 * 运行时权限
 */
public class PermissionUtils {

	public static boolean hasRecordAudioPermission() {
		Context context = USDKCallClient.getInstance().getContext();
		// When the SDK has no context yet, the answer is false instead of a crash.
		return context != null && isPermissionGranted(context, Manifest.permission.RECORD_AUDIO);
	}

	public static boolean isPermissionGranted(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermission(Activity activity, String permission, int requestCode) {
		// Below Android M, permissions are granted at install, so nothing is requested; a
		// permission already granted is not asked for again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isPermissionGranted(activity, permission)) {
			activity.requestPermissions(new String[] { permission }, requestCode);
		}
	}
}
