/*
 * Empty CRM notice handler that can be passed to setUSDKCrmNotice; it ignores both the notice data
 * and the app callback.
 */
package com.yx.api.crm;

import com.yx.crm.USDKCrmAppCallback;
import com.yx.crm.USDKCrmNoticeData;
import com.yx.crm.USDKICrmNotice;

public class USDKCrmNoticeImplDefault implements USDKICrmNotice {
    @Override
    public void onCrmNotice(USDKCrmNoticeData usdkCrmNoticeData, USDKCrmAppCallback usdkCrmAppCallback) {
        // 默认实现不处理CRM通知
    }
}
