/*
 * Parses a server JSON reply that carries a result code, a message and a nested set of integer
 * feature flags, and exposes those flags as boolean switches or values. Every public switch first
 * calls isSuccess, which needs result 0 plus a nested object that parsed to the end; otherwise the
 * switch returns false or 0. A flag counts as on only when its value is exactly 1.
 */
package com.yx.common.bean;

import android.text.TextUtils;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import org.json.JSONObject;

/**
 * 商家信息接口的返回值解析
 */
public class BrandInfo {

    private final String TAG = USDKCallClient.TAG_USDK;

    public BrandInfoData data;

    public String msg;

    /**
     * Stays -1 unless the reply has a "result" key.
     */
    public int result = -1;                     //0 表示成功

    // ============方法================

    public BrandInfo(String responseStr) {
        // A null or empty reply leaves data null and result -1, so every switch is off.
        if (TextUtils.isEmpty(responseStr)) {
            return;
        }
        // A parse error is logged and swallowed; fields read before it keep their values.
        try {
            JSONObject jsonObj = new JSONObject(responseStr);
            String key = "msg";
            if (jsonObj.has(key)) {
                this.msg = jsonObj.getString(key);
            }
            key = "result";
            if (jsonObj.has(key)) {
                this.result = jsonObj.getInt(key);
            }
            key = "data";
            if (jsonObj.has(key)) {
                JSONObject jsonObject = jsonObj.getJSONObject(key);
                this.data = new BrandInfoData(jsonObject);
            }
        } catch (Exception e) {
            Logger.error(TAG, "e=" + e.getLocalizedMessage());
        }
    }

    /** 商家通讯录开关 */
    public boolean isBrandEnabled() {
        // Reports the "vbcontacts" flag, guarded by isSuccess.
        boolean success = isSuccess();
        if (!success) {
            Logger.info(TAG, "isSuccess=" + success);
            return false;
        }

        // isSuccess already returns false for null data, so this check does not change the result.
        if (data == null) {
            Logger.info(TAG, "data=" + data);
            return false;
        }

        return data.isVbContacts();


    }

    /** 是否显示crm */
    public boolean isCrmEnabled() {
        boolean success = isSuccess();
        if (!success) {
            Logger.info(TAG, "isSuccess=" + success);
            return false;
        }

        if (data == null) {
            Logger.info(TAG, "data=" + data);
            return false;
        }

        return data.isCrmEnabled();


    }

    /** 是否显示回拨 */
    public boolean isCbEnabled() {
        boolean success = isSuccess();
        if (!success) {
            Logger.info(TAG, "isSuccess=" + success);
            return false;
        }

        if (data == null) {
            Logger.info(TAG, "data=" + data);
            return false;
        }

        return data.isCbEnabled();

    }

    public String getAppName() {
        try {
            // A null data throws here; the exception is caught and null is returned.
            return data.appName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    public int getAppCode() {
        try {
            // Returns 0 when data is null, the same as a missing "appCode" key.
            return data.appCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;

    }

    @Override
    public String toString() {
        return "USDKBrandInfoBean [data=" + data + ", msg=" + msg + ", result=" + result + "]";
    }


    // *******************************内部类**************************************

    class BrandInfoData {
        //应用名称
        public String appName;
        //实时查询标识
        public int realCallQueryFlag;
        //商家通讯录标识 1表示开启
        public int vbContacts;
        //是否保存到通讯录 1表示保存
        public int saveAddressBook;
        //录音标识
        public int tapeFlag;
        //回拨标识
        public int cbFlag;
        //显示crm标识
        public int crm;
        //类型
        public int callType;
        //应用代码
        public int appCode;

        /**
         * True only after every key has been read without an exception.
         */
        public boolean parsed = false;


        public BrandInfoData(JSONObject dataJson) {
            // A null object leaves all flags at 0 and parsed false.
            if (dataJson == null) {
                return;
            }

            try {
                // A missing key leaves its flag at 0, which reads as off because the checks
                // compare with 1.
                String key = "appname";
                if (dataJson.has(key)) {
                    this.appName = dataJson.getString(key);
                }

                key = "realcallqueryflag";
                if (dataJson.has(key)) {
                    this.realCallQueryFlag = dataJson.getInt(key);
                }

                key = "vbcontacts";
                if (dataJson.has(key)) {
                    this.vbContacts = dataJson.getInt(key);
                }
                key = "saveaddressbook";
                if (dataJson.has(key)) {
                    this.saveAddressBook = dataJson.getInt(key);
                }
                key = "tapeflag";
                if (dataJson.has(key)) {
                    this.tapeFlag = dataJson.getInt(key);
                }
                key = "cbflag";
                if (dataJson.has(key)) {
                    this.cbFlag = dataJson.getInt(key);
                }
                key = "crm";
                if (dataJson.has(key)) {
                    this.crm = dataJson.getInt(key);
                }
                key = "calltype";
                if (dataJson.has(key)) {
                    this.callType = dataJson.getInt(key);
                }
                // This key is camel case, while the other keys are all lower case.
                key = "appCode";
                if (dataJson.has(key)) {
                    this.appCode = dataJson.getInt(key);
                }

                this.parsed = true;
            } catch (Exception e) {
                Logger.error(TAG, "e=" + e.getLocalizedMessage());
            }


        }


        public boolean isCrmEnabled() {
            // Only exactly 1 enables the feature; for example 2 counts as off.
            if (this.crm == 1) {
                return true;
            }
            return false;
        }

        public boolean isCbEnabled() {
            if (this.cbFlag == 1) {
                return true;
            }
            return false;
        }




        public boolean isParsed() {
            return parsed;
        }

        public void setParsed(boolean parsed) {
            this.parsed = parsed;
        }


        @Override
        public String toString() {
            return "Data{" + "appname='" + appName + '\'' + ", realcallqueryflag=" + realCallQueryFlag
                    + ", vbcontacts=" + vbContacts + ", saveaddressbook=" + saveAddressBook + ", tapeflag=" + tapeFlag
                    + ", cbflag=" + cbFlag + ", crm=" + crm + ", callType=" + callType + ", appCode=" + appCode
                    + ", isSuccess=" + parsed + '}';
        }

        public boolean isVbContacts() {
            if (vbContacts == 1) {
                return true;
            }
            return false;
        }

        public int getCallType() {
            return callType;
        }

        public boolean isSaveAddressBook() {
            if (saveAddressBook == 1) {
                return true;
            }
            return false;
        }
    }


    // *******************************公共方法**************************************

    //查看是否成功
    public boolean isSuccess() {
        // Needs result 0, a nested object and a complete parse; a reply with result 0 but a broken
        // "data" object fails here.
        if (this.result != 0) {
            return false;
        }
        if (this.data == null) {
            return false;
        }

        return this.data.isParsed();
    }


    // *******************************静态方法**************************************

    public static BrandInfo parse(String responseStr) {
        return new BrandInfo(responseStr);

    }

    /**
     * Returns 0 when the reply did not succeed, the same value as a missing "calltype".
     */
    public int getCallType() {
        boolean success = isSuccess();
        if (!success) {
            Logger.info(TAG, "isSuccess=" + success);
            return 0;
        }

        if (data == null) {
            Logger.info(TAG, "data=" + data);
            return 0;
        }

        return data.getCallType();

    }

    public boolean isSaveAddressBook() {
        // Reports the "saveaddressbook" flag, guarded by isSuccess like the other switches.
        boolean success = isSuccess();
        if (!success) {
            Logger.info(TAG, "isSuccess=" + success);
            return false;
        }
        if (data == null) {
            Logger.info(TAG, "data=" + data);
            return false;
        }
        return data.isSaveAddressBook();
    }


}
