/*
 * Parses the token reply JSON into a result, a message and an optional token and uid pair; success
 * means result 0.
 */
package com.yx.common.net.bean.result;

import org.json.JSONObject;

/**
 * ams/reg 返回：{"result":0,"msg":"..","info":{"token":"..","uid":".."}}
 */
public class ResultGetTokenBean {

    private int result = -1;
    private String msg = "";
    /**
     * This is null when the reply has no info object, so callers must check it before use.
     */
    private Info info;

    public class Info {
        private String token = "";
        private String uid = "";

        public String getToken() {
            return token;
        }

        public String getUid() {
            return uid;
        }
    }

    public ResultGetTokenBean(JSONObject json) throws Exception {
        // A missing result stays -1, which isSuccess treats as failure.
        result = json.optInt("result", -1);
        // optString gives an empty string when msg is missing.
        msg = json.optString("msg");
        JSONObject infoJson = json.optJSONObject("info");
        if (infoJson != null) {
            info = new Info();
            info.token = infoJson.optString("token");
            info.uid = infoJson.optString("uid");
        }
    }

    public boolean isSuccess() {
        return result == 0;
    }

    public String getMsg() {
        return msg;
    }

    public Info getInfo() {
        return info;
    }
}
