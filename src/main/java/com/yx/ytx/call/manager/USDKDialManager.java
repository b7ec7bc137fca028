package com.yx.ytx.call.manager;

import android.content.Context;

import com.yx.ytx.call.dial.USDKDialParamI;
import com.yx.ytx.call.dial.interfaces.USDKDialCustomizedCallback;
import com.yx.ytx.call.dial.interfaces.USDKDialStateCallbackI;
import com.yx.ytx.call.dial.interfaces.USDKDialbackCallback;
import com.yx.ytx.call.dial.interfaces.USDKOnDialEventCustomiedListener;
import com.yx.ytx.call.dial.interfaces.USDKOnDialStateListener;

/**
 * 通话功能（见{@link com.yx.api.USDKCommonManager}）
 * 
 */
public abstract class USDKDialManager {

    /**
     * 通知界面--挂断
     */
    public static final int ACTIVITY_ACTION_HANGUP = 1;

    /** -- 事件 -- */
    public static final int DIAL_EVENT_INITIATIVE_HANGUP = 1;

    /**
     * 设置默认拨号界面是否可用
     * 
     * @param enable
     *            true /false
     */
    public abstract void setDefaultCallingUIEnable(boolean enable);

    /**
     * 获取默认拨号界面是否可用
     * 
     * @return enable true/false
     */
    public abstract boolean getDefaultCallingUIEnable();

    /**
     * 注册状态回调<默认呼叫方式>
     * 
     * @param onDialStateListener
     */
    public abstract void registerOnCallStateListener(USDKOnDialStateListener onDialStateListener);

    /**
     * 注销状态回调<默认呼叫方式>
     * 
     */
    public abstract void unregisterOnCallStateListener();

    /**
     * 设置 是否开启外放
     * 
     * @param isOpen
     *            true：开启 false：关闭
     */
    public abstract void setSpeaker(boolean isOpen);

    /**
     * 设置是否静音
     * 
     * @param isMute
     *            true：静音 false：非静音
     */
    public abstract void setMute(boolean isMute);

    /**
     * 停止回铃音
     * 
     * @param context
     */
    public abstract void stopConnectRing(Context context);

    /**
     * 播放回铃音
     * 
     * @param context
     */
    public abstract void playConnectRing(Context context);

    /**
     * 播放来电铃声
     * 
     * @param context
     */
    public abstract void playIncallRing(Context context);

    /**
     * 停止来电铃声
     * 
     * @param context
     */
    public abstract void stopIncallRing(Context context);

    /**
     * 降低音量<调小按键>
     */
    public abstract void turnDownVolumeScaled();

    /**
     * 增加音量<调大按键>
     */
    public abstract void raiseUpVolumeScaled();

    /**
     * <回呼拨号>
     * 
     * @param context
     * @param dialParamI
     * @param dialbackCallback
     */
    public abstract void dialByDialback(Context context,
                                        USDKDialParamI dialParamI,
                                        USDKDialbackCallback dialbackCallback);

    /**
     * <默认拨号 -#- 默认拨号>
     * 
     * @param context
     * @param dialParamI
     * @param dialStateCallback
     */
    public abstract void dialByDefault(Context context,
                                       USDKDialParamI dialParamI,
                                       USDKDialStateCallbackI dialStateCallback);

    /**
     * <自定义拨号>
     * 
     * @param context
     * @param dialParamI
     * @param dialbackCallback
     */
    public abstract void dialByCustomized(Context context,
                                          USDKDialParamI dialParamI,
                                          USDKDialCustomizedCallback dialbackCallback);

    /**
     * 如果正在呼叫或者接听过程中 可以进行接听 or 挂断
     * 
     * @param event
     */
    public abstract void onDialEvent(int event);

    /**
     * 接听
     */
    public abstract void dialAnswer();

    /**
     * 挂断
     */
    public abstract void dialHandup();

    /**
     * 拒接
     */
    public abstract void dialReject();

    /**
     * 注册呼入回调<自定义接入方式>
     * 
     */
    public abstract void registerOnDialEventCustomiedListener(USDKOnDialEventCustomiedListener onDialEventCustomiedListener);

    /**
     * 注销呼入回调<自定义接入方式>
     * 
     */
    public abstract void unregisterOnDialEventCustomiedListener();

    /**
     * 通话过程中发送dtmf信号
     * 
     * @param c
     *            dtmf信号字符
     */
    public abstract int sendDTMF(char c);
}
