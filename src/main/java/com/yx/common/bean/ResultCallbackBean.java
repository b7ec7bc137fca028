/*
 * Parses a JSON callback string into a result code and message; only a "result" of 0 counts as
 * success. Null or empty input returns before parsing and keeps code -1 with an empty message.
 */
package com.yx.common.bean;

import android.text.TextUtils;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * USDK请求返回的Json格式Bean
 */
public class ResultCallbackBean {

	private static final String TAG = USDKCallClient.TAG_USDK;

	private int resultCode = -1;
	public String message = "";

	public ResultCallbackBean(String infoStr) {

		if (TextUtils.isEmpty(infoStr)) {
			return;
		}

		try {
			JSONObject json = new JSONObject(infoStr);

			// The result is read first, so a JSON error here stops parsing and leaves the message
			// empty.
			if (json.has("result")) {
				resultCode = json.getInt("result");
			}

			if (json.has("msg")) {
				message = json.getString("msg");
			}

		} catch (JSONException e) {
			Logger.error(TAG, "解析USDKRequestCallbackBean异常 e=" + e.getLocalizedMessage());
		}
	}

	public boolean isSuccess() {

		if (resultCode == 0) {
			return true;
		}

		return false;

	}

	public static ResultCallbackBean parse(String infoStr) {
		return new ResultCallbackBean(infoStr);
	}

}
