/*
 * A dial-state event handed to listeners: the engine event's type is exposed as the event type,
 * and its event code as the reason.
 */
package com.yx.ytx.call.dial;

import com.yx.ytx.call.ugo.OnCallEventParam;

/**
 * 通话状态监听参数：事件类型(4118..4122)与原因码
 */
public class USDKOnDialStateListenerParam extends OnCallEventParam {

	public USDKOnDialStateListenerParam(int type, int event, String message, String param) {
		super(type, event, message, param);
	}

	public int getEventType() {
		return getType();
	}

	public int getEventReason() {
		return getEvent();
	}

	@Override
	public String toString() {
		// Lists the renamed fields for logging.
		return "USDKOnDialStateListenerParam{eventType=" + getType() + ", eventReason=" + getEvent() + ", message="
				+ getMessage() + ", param=" + getParam() + "}";
	}
}
