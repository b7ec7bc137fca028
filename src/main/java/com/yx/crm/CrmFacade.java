/*
 * Process-wide entry point for CRM notifications. It owns one CrmNoticeManager, lets the host
 * register a single notice handler, and forwards caller and callee events to the manager, which
 * builds the event data and invokes the handler.
 */
package com.yx.crm;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

/**
 * CRM通知
 *
 */
public class CrmFacade {

    private String logTag = USDKCallClient.TAG_USDK;

    private CrmNoticeManager crmManager;


    /**
     * The holder class loads on the first getInstance call, so the facade is built lazily and JVM
     * class initialization yields a single instance across threads.
     */
    private static class InstanceHolder {
        //CRM通知类
        private static final CrmFacade instance = new CrmFacade();
    }

    public static CrmFacade getInstance() {
        return InstanceHolder.instance;
    }

    private CrmFacade() {
        //CRM消息通知
        crmManager = new CrmNoticeManager();
    }

    /**
     * CRM 注册，来电/电话外呼 CRM 调用，通知CRM处理
     */
    public void registerNotice(USDKICrmNotice notice) {

        // A null notice is ignored, so a handler registered earlier stays in place; a non-null one
        // replaces it.
        if (notice == null || crmManager == null) {
            Logger.debug(logTag, "CRM usdkICrmNotice or usdkCrmManager = null");
            return;
        }

        Logger.info(logTag, "CRM 注册CRM usdkICrmNotice=" + notice);
        crmManager.setNotice(notice);
    }

    /**
     * 通知主叫
     */
    public void notifyCaller(USDKCrmAppCallback crmAppCallback) {

        if (crmManager == null) {
            Logger.info(logTag, "crm usdkCrmManager=null");
            return;
        }
        crmManager.notifyCaller(crmAppCallback);

    }

    /**
     * 通知被叫
     */
    public void notifyCallee(USDKCrmAppCallback crmAppCallback) {
        if (crmManager == null) {
            Logger.info(logTag, "crm usdkCrmManager=null");
            return;
        }
        crmManager.notifyCallee(crmAppCallback);
    }
}
