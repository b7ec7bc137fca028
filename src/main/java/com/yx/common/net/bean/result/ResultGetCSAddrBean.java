/*
 * Parses a JSON reply holding address lists for three services (a CS gateway, an RTPP gateway and
 * STUN) into public fields. The outer constructor reads the top-level result code and hands each
 * sub-object that is present to its inner bean. That bean's constructor builds a data bean, which
 * copies the JSON string array into an ArrayList. The inner classes are non-static, so they can
 * only be built through an enclosing instance, which the outer constructor supplies.
 * getBeanResultGetCSAddrFromJson turns a raw string into an instance, and isSuccess reports only
 * the top-level code.
 */
package com.yx.common.net.bean.result;

import android.text.TextUtils;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultGetCSAddrBean {

    public static String TAG = USDKCallClient.TAG_USDK;
    /**
     * Stays -1 when the input is null, when the key is absent, or when a top-level read throws.
     */
    public int result = -1; // 返回JSON状态码；
    /**
     * cs_result, rtpp_result and stun_result each stay null when their key is absent from the
     * reply, so readers must null-check them.
     */
    public CsAddressBean cs_result; // 返回CS一级分发网关地址列表；

    /**
     * rtpp二级分发网关地址列表
     */
    public RtppAddressBean rtpp_result;

    /**
     * stun服务地址列表
     */
    public StunAddressBean stun_result;

    /**
     * 一级CS 地址
     */
    public class CsAddressBean {
        /**
         * Defaults to 0 when the key is absent, unlike RtppAddressBean whose result starts at -1;
         * only a thrown exception sets -1 here.
         */
        public int result;
        public CsAddressDataBean data;
        public String result_txt;

        /**
         * Reached only from the outer constructor, with the object that getJSONObject returned. A
         * failure partway keeps fields read earlier, for example data parsed but result_txt null.
         */
        public CsAddressBean(JSONObject jsonObject)  {
            try {
                if (jsonObject.has("result")) {
                    result = jsonObject.getInt("result");
                }
                if (jsonObject.has("data")) {
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    data = new CsAddressDataBean(dataJson);
                }
                if (jsonObject.has("result_txt")) {
                    result_txt = jsonObject.getString("result_txt");
                }
            }catch (Exception e){
                result = -1;
                Logger.error(TAG, "cs json 解析出错 e="+e.getLocalizedMessage());
            }
        }

        public class CsAddressDataBean {

            public ArrayList<String> csaddr;

            public CsAddressDataBean(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                try {
                    if (jsonObject.has("csaddr")) {
                        JSONArray jData = jsonObject.getJSONArray("csaddr");
                        // The list is created before the loop, so if reading an element throws,
                        // csaddr keeps the entries read so far. An empty JSON array yields an
                        // empty list, while a missing key leaves csaddr null.
                        csaddr = new ArrayList<>();
                        for (int j = 0; j < jData.length(); j++) {
                            csaddr.add(jData.getString(j));
                        }
                    }
                }catch (Exception e){
                    Logger.error(TAG, "cs json 解析出错 e="+e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * 二级RTPP地址
     */

    public class RtppAddressBean {
        public int result = -1;
        public RtppAddressDataBean data;
        public String result_txt;

        /**
         * A null argument returns at once and leaves result at -1, with data and result_txt null.
         */
        public RtppAddressBean(JSONObject jsonObject) {
            if(jsonObject==null){
                return;
            }
            try {
                if (jsonObject.has("result")) {
                    result = jsonObject.getInt("result");
                }
                if (jsonObject.has("data")) {
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    data = new RtppAddressDataBean(dataJson);
                }

                if (jsonObject.has("result_txt")) {
                    result_txt = jsonObject.getString("result_txt");
                }
            }catch (Exception e){
                result = -1;
                Logger.error(TAG, "cs json 解析出错 e="+e.getLocalizedMessage());
            }

        }

        public class RtppAddressDataBean {

            /**
             * 当期RTPP的IP, 当期请求者的外网IP
             */
            public String ip;

            /**
             * 当前RTPP的地址列表;
             */
            public ArrayList<String> addrs;

            /**
             * ip and addrs are read independently, so either can stay null while the other is set.
             */
            public RtppAddressDataBean(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                try {
                    if (jsonObject.has("ip")) {
                        ip = jsonObject.getString("ip");
                    }
                    if (jsonObject.has("addrs")) {
                        JSONArray jData = jsonObject.getJSONArray("addrs");
                        addrs = new ArrayList<>();
                        for (int j = 0; j < jData.length(); j++) {
                            addrs.add(jData.getString(j));
                        }
                    }
                }catch (Exception e){
                    Logger.error(TAG, "cs json 解析出错 e="+e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Stun 地址
     */
    public class StunAddressBean {

        public int result;
        public StunAddressDataBean data;
        public String result_txt;

        /**
         * Same pattern as the CS bean, but with a null guard; for a null argument result keeps the
         * int default of 0.
         */
        public StunAddressBean(JSONObject jsonObject) {
            if(jsonObject==null){
                return;
            }
            try {
                if (jsonObject.has("result")) {
                    result = jsonObject.getInt("result");
                }
                if (jsonObject.has("data")) {
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    data = new StunAddressDataBean(dataJson);
                }
                if (jsonObject.has("result_txt")) {
                    result_txt = jsonObject.getString("result_txt");
                }
            }catch (Exception e){
                result = -1;
                Logger.error(TAG, "cs json 解析出错 e="+e.getLocalizedMessage());
            }
        }

        public class StunAddressDataBean {

            /**
             * 当期所有可用的STUN的列表;
             */
            public ArrayList<String> addrs;

            public StunAddressDataBean(JSONObject jsonObject) {

                if(jsonObject==null){
                    return;
                }
                try {
                    if (jsonObject.has("addrs")) {
                        JSONArray jData = jsonObject.getJSONArray("addrs");
                        addrs = new ArrayList<>();
                        for (int j = 0; j < jData.length(); j++) {
                            addrs.add(jData.getString(j));
                        }
                    }
                }catch (Exception e){
                    Logger.error(TAG, "cs json 解析出错 e="+e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Each nested constructor catches its own errors, so the catch here fires only on top-level
     * problems, such as a non-integer result or a key whose value is not a JSON object; sub-beans
     * assigned before that point are kept. Example:
     * {"result":0,"cs_result":{"data":{"csaddr":["x"]}}} yields result 0, cs_result.result 0,
     * cs_result.data.csaddr [x], and rtpp_result and stun_result null.
     */
    public ResultGetCSAddrBean(JSONObject jsonObject) {

        if (jsonObject == null) {
            result = -1;
            return;
        }
        try {
            if (jsonObject.has("result")) {
                result = jsonObject.getInt("result");
            }

            if (jsonObject.has("cs_result")) {
                JSONObject jCsResult = jsonObject.getJSONObject("cs_result");
                cs_result = new CsAddressBean(jCsResult);
            }
            if (jsonObject.has("rtpp_result")) {
                JSONObject jRtppResult = jsonObject.getJSONObject("rtpp_result");
                rtpp_result = new RtppAddressBean(jRtppResult);
            }
            if (jsonObject.has("stun_result")) {
                JSONObject jStunResult = jsonObject.getJSONObject("stun_result");
                stun_result = new StunAddressBean(jStunResult);
            }
        } catch (Exception e) {
            result = -1;
            Logger.error(TAG, "cs json 解析出错 e=" + e.getLocalizedMessage());
            // Logging the whole object is wrapped separately so that a failure in toString or in
            // the logger cannot escape the constructor.
            try {
                Logger.error(TAG, "cs json 解析出错 jsonObject=" + jsonObject.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Checks only the top-level code; a reply with result 0 can still carry sub-results with their
     * own non-zero codes or null lists.
     */
    public boolean isSuccess() {
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null for a null or empty string and for text that is not a JSON object. Otherwise it
     * returns an instance, whose result may still be -1 after a parse failure inside the
     * constructor.
     */
    public static ResultGetCSAddrBean getBeanResultGetCSAddrFromJson(String json) {

        if(TextUtils.isEmpty(json)){
            return null;
        }
        ResultGetCSAddrBean bean = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            bean = new ResultGetCSAddrBean(jsonObject);
        } catch (Exception e) {
            Logger.error(TAG, "cs json 解析出错 e=" + e.getLocalizedMessage());
        }
        return bean;
    }
}
