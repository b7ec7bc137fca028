/*
 * Parses a JSON reply into a result code and message; only a "result" of 0 is success, and bad
 * JSON or missing fields keep -1 and "unknow error", which count as failure.
 */
package com.yx.common.bean;

import org.json.JSONObject;

/**
 * USDK请求返回的Json格式Bean
 */
public class ResponseBean {

	private int resultCode = -1;
	private String message = "unknow error";

	public ResponseBean(String infoStr) {
		try {
			JSONObject json = new JSONObject(infoStr);

			if (json.has("msg")) {
				message = json.getString("msg");
			}
			if (json.has("result")) {
				resultCode = json.getInt("result");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isSuccess() {
		return resultCode == 0 ? true : false;
	}

	public String getMessage() {
		return message;
	}
}
