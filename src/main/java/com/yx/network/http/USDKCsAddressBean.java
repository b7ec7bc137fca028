/*
 * Turns a JSON response text into a result code, a result text and the "csaddr" string list under
 * "data". It returns null only for empty input. Fields keep their defaults (-1, "", null list)
 * when keys are absent, and a JSON error partway through returns a partly filled bean instead of
 * throwing.
 */
package com.yx.network.http;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class USDKCsAddressBean {
    public int result = -1;
    public String result_txt = "";
    public ArrayList<String> csaddr;
    public static USDKCsAddressBean parseResult(String result){
        if (TextUtils.isEmpty(result)) return null;
        USDKCsAddressBean csAddress = new USDKCsAddressBean();
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("result")) {
                csAddress.result = object.getInt("result");
            }
            if (object.has("result_txt")){
                csAddress.result_txt = object.getString("result_txt");
            }
            if (object.has("data")){
                JSONObject data = object.getJSONObject("data");
                if (data != null){
                    // getJSONArray throws if "csaddr" is missing; the exception is caught below,
                    // so csaddr stays null.
                    JSONArray arr = data.getJSONArray("csaddr");
                    // An empty array also leaves csaddr null, so callers must check for null
                    // rather than for an empty list.
                    if (arr != null && arr.length() > 0){
                        csAddress.csaddr = new ArrayList<>();
                        csAddress.csaddr.clear();
                        for (int i = 0 ; i < arr.length(); i++){
                            csAddress.csaddr.add(arr.getString(i));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return csAddress;
    }
}
