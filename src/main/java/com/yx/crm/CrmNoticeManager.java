/*
 * Holds at most one CRM notice handler and turns caller or callee events into a USDKCrmNoticeData
 * carrying the role and the session's caller phone. It then passes that data, with the app
 * callback, to the handler. Without a registered handler, every notify call only logs and returns.
 */
package com.yx.crm;

import com.yx.common.account.UserSession;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

/**
 * CRM 通知管理
 *
 */
public class CrmNoticeManager {


    //通用tag
    private static final String logTag = USDKCallClient.TAG_USDK;

    private USDKICrmNotice notice;


    public USDKICrmNotice getNotice() {
        return notice;
    }

    public void setNotice(USDKICrmNotice notice) {
        this.notice = notice;
    }

    //主叫通知
    public void notifyCaller(USDKCrmAppCallback crmAppCallback) {
        if (this.notice == null) {
            Logger.info(logTag, "CRM 主叫CRM通知 null");

            return;

        }
        Logger.info(logTag, "CRM 主叫CRM通知");
        USDKCrmNoticeData data = new USDKCrmNoticeData();
        data.setRole(USDKCrmNoticeData.ROLE_CALLER);

        //主叫电话
        data.setCallerPhone(UserSession.getInstance().getCallerPhone());

        dispatchNotice(data, crmAppCallback);
    }

    //被叫通知
    public void notifyCallee(USDKCrmAppCallback crmAppCallback) {

        if (this.notice == null) {

            Logger.info(logTag, "CRM  被叫CRM通知 null");
            return;
        }

        Logger.info(logTag, "CRM 被叫CRM通知");
        USDKCrmNoticeData data = new USDKCrmNoticeData();
        data.setRole(USDKCrmNoticeData.ROLE_CALLEE);

        // The callee event also carries the caller phone from the user session, not a separate
        // callee number.
        data.setCallerPhone(UserSession.getInstance().getCallerPhone());
        dispatchNotice(data, crmAppCallback);
    }


    /**
     * Public, so it repeats the null check for direct callers; the app callback is passed through
     * unchecked and may be null.
     */
    public void dispatchNotice(USDKCrmNoticeData crmNoticeData, USDKCrmAppCallback crmAppCallback) {
        if (this.notice == null) {
            Logger.info(logTag, "CRM  CRM通知 usdkICrmNotice=null");

            return;
        }
        notice.onCrmNotice(crmNoticeData, crmAppCallback);
    }

}
