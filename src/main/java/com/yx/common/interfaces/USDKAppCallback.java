package com.yx.common.interfaces;

/**
 * SDK 调用APP 的公共接口
 */

public interface USDKAppCallback extends USDKTokenOverdueCallback{
}
