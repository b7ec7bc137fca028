package com.yx.crm;

/*
* CRM AppCallback 回调 消息封装
* CRM 消息处理
*
*/
public class USDKCrmAppCallbackData {

    /**
     * Passed through unparsed; receivers must handle any format.
     */
    public String crmData;//crm 回调数据，格式不定

    public String getCrmData() {
        return crmData;
    }

    public void setCrmData(String crmData) {
        this.crmData = crmData;
    }
}
