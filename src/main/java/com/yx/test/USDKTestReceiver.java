/*
 * Receives the test alarm, counts and logs each delivery in a static counter, then arms the alarm
 * again through USDKTest.startTestBrocast, so it repeats until cancelled.
 */
package com.yx.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yx.ytx.call.log.Logger;

public class USDKTestReceiver extends BroadcastReceiver {
	public static long COUNT = 0;
	@Override
	public void onReceive(Context context, Intent intent) {
		COUNT++;
		Logger.info("TAG_TEST", "USDKTestReceiver COUNT="+COUNT);
		USDKTest.startTestBrocast(context);
		
	}

}
