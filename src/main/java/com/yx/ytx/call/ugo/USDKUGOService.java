/*
 * Defines how callers attach and detach a call-event listener. It also holds integer codes for the
 * connecting, ringing, talking, hang-up and other events, and two codes for a network error after
 * a call is answered, which come in visible and invisible variants.
 */
package com.yx.ytx.call.ugo;

import com.yx.ytx.call.ugo.interfaces.USDKUGOOnCallEventListener;

public interface USDKUGOService {

    public final static int ON_CONNECTING_LISTENER = 0x1016;//连接中....
    public final static int ON_RING_LISTENER = 0x1017;//对方振铃
    public final static int ON_TALKING_LISTENER = 0x1018;//通话中
    public final static int ON_HANGUP_LISTENER = 0x1019;//挂断
    public final static int ON_OTHER_LISTENER = 0x101A;//其他事件

    public final static int EVENT_ANSWERED_NET_ERROR_VISIBLE = 0x4001;//接通之后网络错误
    public final static int EVENT_ANSWERED_NET_ERROR_INVISIBLE = 0x4000;//接通之后网络错误


    /**
     * 获取通话状态事件回调接口
     *
     * @param listener
     */
    public void registerOnCallEventListener(USDKUGOOnCallEventListener listener);


    /**
     * 解绑监听
     */
    public void unregisterOnCallEventListener();
}
