/*
 * Declares no members beyond those inherited from IUSDKHttpCallback.
 */
package com.yx.test;

import com.yx.common.net.interfaces.IUSDKHttpCallback;

public interface USDKTestIUSDKHttpCallback extends IUSDKHttpCallback {
}
