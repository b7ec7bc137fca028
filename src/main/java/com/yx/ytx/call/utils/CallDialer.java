/*
 * Places a call to the given number through the system's call intent.
 */
package com.yx.ytx.call.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 通过系统电话呼叫
 */
public class CallDialer {

	public static void dial(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		// Starting an activity from a context that is not an Activity needs NEW_TASK, or Android
		// throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
