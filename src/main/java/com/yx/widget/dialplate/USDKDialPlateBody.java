/*
 * Finds up to twelve key buttons by resource name, tags each with its index 0–11, and turns clicks
 * into dial characters for one listener. Indices 0–9 give the digit itself, 10 gives '*' and 11
 * gives '#'.
 */
package com.yx.widget.dialplate;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class USDKDialPlateBody extends LinearLayout {

	private USDKDialPlateOnKeyListener onKeyListener;
	
	/**
	 * Indices 10 and 11 map to the '*' and '#' characters; index 11 is also the last key that init
	 * looks up.
	 */
	private final int KEY_TEN_VALUE = 10;
	private final String KEY_TEN_SIGN = "*";
	private final int KEY_ELEVENT_VALUE = 11;
	private final String KEY_ELEVENT_SIGN = "#";
	
	private List<USDKDialPlateKey> keys = new ArrayList<USDKDialPlateKey>();

	private OnclickListenerImpl onclickListenerImpl = new OnclickListenerImpl();
	
	public USDKDialPlateBody(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public USDKDialPlateBody(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public USDKDialPlateBody(Context context) {
		super(context);
	}


	/**
	 * 设置拨号键盘触发事件。
	 * @param onKeyListener	事件。
	 */
	public void setOnKeyListener(USDKDialPlateOnKeyListener onKeyListener){
		this.onKeyListener = onKeyListener;
	}
	
	/**
	 * 初始化拨号键盘Body。
	 * @param context 上下文。
	 */
	public void init(Context context){
		String prefix = "uxin_call_sdk_call_layout_dialplate_body_item_key_";
		// Cleared first so that a second init does not add duplicate entries.
		keys.clear();
		// The loop is inclusive, 0 through 11, giving twelve resource names such as the prefix
		// followed by "7"; a missing view is logged and skipped, so the list may hold fewer than
		// twelve keys.
		for (int i = 0; i <= KEY_ELEVENT_VALUE; i++) {
			String resName = prefix + i;
			USDKDialPlateKey key = (USDKDialPlateKey) ResourceUtils.findViewByName(context, resName, this);
			if(key != null){
				key.setTag(i);
				key.setOnClickListener(onclickListenerImpl);
				keys.add(key);
			}else{
				Logger.error(USDKCallClient.TAG_USDK, "DIALPLATE 寻找拨号盘KEY出错 keyId=" + resName);
			}
		}
		Logger.info(USDKCallClient.TAG_USDK, "DIALPLATE keys.size()=" + keys.size());
	}
	
	
	class OnclickListenerImpl implements OnClickListener{

		public void onClick(View v) {
			// Every view given this listener received an Integer tag in init, so the cast holds
			// for keys wired there.
			int tag = (Integer) v.getTag();
			Logger.info(USDKCallClient.TAG_USDK, "DIALPLATE tag=" + tag);
			if(onKeyListener != null){
				String keyValue = null;
				// Example: tag 7 becomes the string "7" and the character '7'; a tag above 11
				// leaves keyValue null and the click is dropped.
				if(tag < KEY_TEN_VALUE){
					keyValue = tag + "";
				}else if(tag == KEY_TEN_VALUE){
					keyValue = KEY_TEN_SIGN;
				}else if(tag == KEY_ELEVENT_VALUE){
					keyValue = KEY_ELEVENT_SIGN;
				}
				if(!TextUtils.isEmpty(keyValue)){
					onKeyListener.onKeyListener(keyValue.charAt(0), v);
				}
			}
		}
		
	}
}
