/*
 * Compile-time stand-in for the platform's hidden telephony binder interface. android-all 15 has the
 * interface but no endCall(), which USDKInComingCallReceiver calls; at run time the platform's own
 * class is the one that is loaded.
 */
package com.android.internal.telephony;

public interface ITelephony {
	boolean endCall();
}
