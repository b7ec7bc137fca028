package com.yx.crm;

/**
 *Crm通知接口
 *
 */

public interface USDKICrmNotice {

    /**
     * Crm 事件通知，
     * @param crmAppCallback 回调给CRM ,
     */
    void onCrmNotice(USDKCrmNoticeData usdkCrmNoticeData, USDKCrmAppCallback crmAppCallback);
}
