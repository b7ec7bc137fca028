package com.yx.api.interfaces;

import com.yx.common.interfaces.USDKAppCallback;

/**
 * 用户接口回调都会走这个回调
 */
public interface USDKCommonCallback extends USDKAppCallback {

}
