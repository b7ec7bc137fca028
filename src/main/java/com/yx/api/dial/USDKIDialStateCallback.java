/*
 * Public API name for USDKDialStateCallbackI; it adds no methods.
 */
package com.yx.api.dial;

import com.yx.ytx.call.dial.interfaces.USDKDialStateCallbackI;

public interface USDKIDialStateCallback extends USDKDialStateCallbackI {
}
