/*
 * Small audio helpers: a check for API level JELLY_BEAN_MR1 or higher, and a thread name and id
 * string for logs.
 */
package org.webrtc.voiceengine;

import android.os.Build;

final class WebRtcAudioUtils {

	static boolean runningOnJellyBeanMR1OrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	static String getThreadInfo() {
		return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
	}
}
