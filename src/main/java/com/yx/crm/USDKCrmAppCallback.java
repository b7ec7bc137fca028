package com.yx.crm;

/*
* CRM AppCallback 回调
* CRM 消息处理
*
*/

public interface USDKCrmAppCallback {

    //CRM 消息回调
    void onCrmAppCallback( USDKCrmAppCallbackData crmAppCallbackData);
}
