/*
 * Builds a dial pad from a head view that shows the typed number and a body view of keys, both
 * found by resource name inside this layout. init must run before setOnKeyListener, because the
 * listener is wired into the body only if the body already exists. Each key press then goes from
 * the body, to the wrapper set up here, to the head (which appends the character), and finally to
 * the caller's listener.
 */
package com.yx.widget.dialplate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.utils.ResourceUtils;

/**
 * 拨号盘。
 */
public class USDKDialPlate extends LinearLayout{

	//拨号盘头部。
	private USDKDialPlateHead head;
	//拨号盘主体。
	private USDKDialPlateBody body;
	//拨号盘触发事件。
	private USDKDialPlateOnKeyListener onKeyListener;
	
	public USDKDialPlate(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public USDKDialPlate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public USDKDialPlate(Context context) {
		super(context);
	}
	
	/**
	 * 切换拨号盘显示隐藏状态。
	 */
	public void switchShow(){
		try {
			// Hiding also clears the typed number, so the pad reopens empty; any exception, such
			// as head still being null before init, is logged instead of thrown.
			if (getVisibility() == View.VISIBLE) {
				setVisibility(View.INVISIBLE);
				head.clearKey();
			} else {
				setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Logger.error(USDKCallClient.TAG_USDK, "switchShow e=" + e.getLocalizedMessage());
		}
	}
	
	/**
	 * 初始化拨号盘。
	 * @param context		上下文。
	 */
	public void init(Context context){
		try {
			head = (USDKDialPlateHead) ResourceUtils.findViewByName(context, "uxin_call_sdk_call_layout_dialplate_head", this);
			head.init(context);
			body = (USDKDialPlateBody) ResourceUtils.findViewByName(context, "uxin_call_sdk_call_layout_dialplate_body", this);
			body.init(context);
		} catch (Exception e) {
			Logger.error(USDKCallClient.TAG_USDK, "拨号盘初始化body和head异常 e=" + e.getLocalizedMessage());
		}
	}
	
	/**
	 * 设置拨号盘触发事件。
	 * @param onKeyListener	拨号盘触发事件。	
	 */
	public void setOnKeyListener(USDKDialPlateOnKeyListener onKeyListener){
		this.onKeyListener = onKeyListener;
		if(body != null){
			// The body gets a wrapper, not the caller's listener, so the head display updates
			// before the caller hears the key; while the outer listener is null, presses update
			// nothing.
			body.setOnKeyListener(new USDKDialPlateOnKeyListener() {
				@Override
				public void onKeyListener(char key, View v) {
					if(USDKDialPlate.this.onKeyListener != null){
						USDKDialPlate.this.head.onKey(key);
						USDKDialPlate.this.onKeyListener.onKeyListener(key, v);
					}
				}
			});
		}
	}
}
