/*
 * A plain button type with only the standard constructors; the dial pad body finds instances by
 * resource name and gives each an index tag.
 */
package com.yx.widget.dialplate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 拨号盘按钮。
 */
public class USDKDialPlateKey extends Button {

	public USDKDialPlateKey(Context context) {
		super(context);
	}

	public USDKDialPlateKey(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public USDKDialPlateKey(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
