/*
 * Two-outcome callback; each caller decides what the Object payload holds.
 */
package com.yx.common.interfaces;

public interface USDKCallBack {
	
	public void onSuccess(Object obj);
	public void onFailed(Object obj);
}
