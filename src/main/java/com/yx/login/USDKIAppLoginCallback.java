/*
 * Callback pair reporting success or failure, each with an untyped result.
 */
package com.yx.login;

public interface USDKIAppLoginCallback {

	void onSuccess(Object result);

	void onFailed(Object result);
}
