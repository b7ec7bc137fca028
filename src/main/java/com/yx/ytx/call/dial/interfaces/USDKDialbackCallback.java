/*
 * Dialback result callback: onSuccess takes no data, and failures use onFail.
 */
package com.yx.ytx.call.dial.interfaces;

public interface USDKDialbackCallback extends USDKDialCallback {
	void onSuccess();
}
