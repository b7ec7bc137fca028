/*
 * Receives each call-status receipt as one OnCallEventParam through its single callback method.
 */
package com.yx.ytx.call.ugo.interfaces;

import com.yx.ytx.call.ugo.OnCallEventParam;

public interface USDKUGOOnCallEventListener {
    /**
     * 获取相关回执回调接口
     *
     * @param onCallEventParam 回执数据
     */
    public void onCallEventListener(OnCallEventParam onCallEventParam);
}
