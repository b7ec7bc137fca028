/*
 * Adds a success callback that carries an fid to the dial failure callback.
 */
package com.yx.ytx.call.dial.interfaces;

public interface USDKDialCustomizedCallback extends USDKDialCallback{
	String SUCCESS = "success";
	/**
	 * 自定义拨号成功
	 * @param fid
	 */
	void onSuccess(String fid);
}
