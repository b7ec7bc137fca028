/*
 * Token result bean for tests, built from a JSONObject or a JSON string. getToken reads the token
 * through getInfo and returns null when that throws.
 */
package com.yx.test;

import com.yx.common.net.bean.result.ResultGetTokenBean;

import org.json.JSONObject;

public class USDKTestResultGetTokenBean extends ResultGetTokenBean {
	
	public USDKTestResultGetTokenBean(JSONObject jsonObject) throws Exception {
		super(jsonObject);
	}

	public USDKTestResultGetTokenBean(String json) throws Exception {
		super(new JSONObject(json));
	}

    public String getToken() {
		try {
			return getInfo().getToken();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
}
