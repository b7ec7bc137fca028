/*
 * Public API name for USDKDialParamI; it adds no members.
 */
package com.yx.api.dial;

import com.yx.ytx.call.dial.USDKDialParamI;

public class USDKIDialParam extends USDKDialParamI {
}
