/*
 * Lets a caller attach or detach one listener for dial state events.
 */
package com.yx.ytx.call.dial;

import com.yx.ytx.call.dial.interfaces.USDKOnDialStateListener;

public interface USDKDialService {
	void registerOnCallStateListener(USDKOnDialStateListener onCallStateListener);
	void unregisterOnCallStateListener();
}
