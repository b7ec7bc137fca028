/*
 * Shows the number typed so far in a text view found by resource name, adds keys to it one
 * character at a time and can reset it. Both methods do nothing until init has found the text
 * view.
 */
package com.yx.widget.dialplate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yx.ytx.call.utils.ResourceUtils;

/**
 * 拨号盘头部View。
 */
public class USDKDialPlateHead extends LinearLayout {

	//拨号盘号码显示View。
	private TextView dialNum;
	
	public USDKDialPlateHead(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public USDKDialPlateHead(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public USDKDialPlateHead(Context context) {
		super(context);
	}
	
	/**
	 * 初始化拨号键盘头部。
	 * @param context 上下文。	
	 */
	public void init(Context context) {
		dialNum = (TextView) ResourceUtils.findViewByName(context, "uxin_call_sdk_call_layout_dialplate_head_dialNum", this);
		clearKey();
	}

	
	public void onKey(char key) {
		if(dialNum == null){
			return;
		}
		String oldNum = dialNum.getText().toString();
		// Example: shown text "13" and key '8' give "138".
		String newNum = oldNum + key;
		dialNum.setText(newNum);
	}

	/**
	 * 清除已经显示的部分号码。
	 */
	public void clearKey() {
		if(dialNum != null){
			dialNum.setText("");
		}
	}

}
