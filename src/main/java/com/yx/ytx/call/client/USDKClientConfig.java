/*
 * Two dial UI modes as instance fields: customize 0, default 1.
 */
package com.yx.ytx.call.client;

/**
 * 包含SDK一些配置.
 */
public class USDKClientConfig {

	public int DIAL_UI_MODE_CUSTOMIZE = 0;

	public int DIAL_UI_MODE_DEFAULT = DIAL_UI_MODE_CUSTOMIZE + 1;

}
