package com.yx.widget.dialplate;

import android.view.View;

/**
 * 拨号盘触发事件接口。
 */
public interface USDKDialPlateOnKeyListener {

	/**
	 * 拨号盘KEY被点击。
	 * @param key
	 */
	public void onKeyListener(char key, View v);
}
