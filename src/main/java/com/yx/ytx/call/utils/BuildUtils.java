/*
 * Static helpers that report the platform SDK level and the given context's package name.
 */
package com.yx.ytx.call.utils;

import android.content.Context;
import android.os.Build;

public class BuildUtils {

	public static int getSdkVersion(Context context) {
		return Build.VERSION.SDK_INT;
	}
	
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
	
}
