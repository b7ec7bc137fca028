package com.yx.network.tcp;

import org.json.JSONObject;

/**
 * 解码后的TCP包体：{"result":0,"msg":"..","randcode":".."}
 */
public class USDKJsonBodyModel {

	private int result = -1;
	private String message = "";
	private String randcode = "";

	public USDKJsonBodyModel() {
	}

	/**
	 * Reads the body text; text that is empty or not JSON leaves the defaults (result -1).
	 */
	public void ResponseBody(String body) {
		try {
			// Fields change only after the whole text parses, so a bad body changes none of them.
			JSONObject json = new JSONObject(body);
			result = json.optInt("result", -1);
			// An absent msg or randcode reads as "", never null.
			message = json.optString("msg");
			randcode = json.optString("randcode");
		} catch (Exception e) {
			// not a JSON body
		}
	}

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public String getRandcode() {
		return randcode;
	}
}
