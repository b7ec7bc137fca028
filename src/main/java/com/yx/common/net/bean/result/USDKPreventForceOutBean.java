/*
 * Parses a JSON reply into a status code and a list of custom domain names, and reports whether
 * any domain was returned. All parsing happens in the constructor; a failure is logged, and fields
 * read before it keep their values.
 */
package com.yx.common.net.bean.result;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 防掉线 敏感网络检测
 */
public class USDKPreventForceOutBean {

    protected static final String TAG = USDKCallClient.TAG_USDK;
    protected static final String TAG_BIZ = "BIZ_PFO ";
    private int result=-1;


    /**
     * 自定义域名列表
     */
    private List<String> httpserver;


    /**
     * A null or malformed string is caught here, leaving result -1 and httpserver null, so the
     * factory below never returns null.
     */
    public USDKPreventForceOutBean(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("result")) {
                result = jsonObject.getInt("result");
            }

            if (jsonObject.has("httpserver")) {
                JSONArray jService = jsonObject.getJSONArray("httpserver");

                httpserver = new ArrayList<>();
                for(int i=0;i<jService.length();i++){
                    httpserver.add(jService.getString(i));
                }
            }

        } catch (Exception e) {
            Logger.error(TAG, "解析阿里返回数据异常 e="+e.getLocalizedMessage());
        }

    }

    /**
     * True only for a non-null list with at least one entry.
     */
    public boolean hasHosts(){
        if(httpserver==null || httpserver.size()<=0){
            return false;
        }else{
            return true;
        }
    }

    public List<String> getHttpserver() {
        return httpserver;
    }

    public static  USDKPreventForceOutBean getUSDKPreventForceOutBean(String json){
        return new USDKPreventForceOutBean(json);
    }

}
