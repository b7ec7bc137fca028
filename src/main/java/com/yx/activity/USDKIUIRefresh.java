/*
 * Callback through which a screen receives a business result id together with its payload object.
 */
package com.yx.activity;

public interface USDKIUIRefresh {
	void handleCallBussiness(int resultId, Object object);
}
