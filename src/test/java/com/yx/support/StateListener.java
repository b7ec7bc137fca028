package com.yx.support;

import com.yx.ytx.call.dial.USDKOnDialStateListenerParam;
import com.yx.ytx.call.dial.interfaces.USDKOnDialStateListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records the state listener's events as "type reason". */
public class StateListener implements USDKOnDialStateListener {

    public final List<String> events = new CopyOnWriteArrayList<>();

    private void add(USDKOnDialStateListenerParam p) {
        events.add(p.getEventType() + " " + p.getEventReason());
    }

    @Override
    public void onConnectingListener(USDKOnDialStateListenerParam p) {
        add(p);
    }

    @Override
    public void onRingListener(USDKOnDialStateListenerParam p) {
        add(p);
    }

    @Override
    public void onHangUpListener(USDKOnDialStateListenerParam p) {
        add(p);
    }

    @Override
    public void onTalkingListener(USDKOnDialStateListenerParam p) {
        add(p);
    }

    @Override
    public void onStateListener(USDKOnDialStateListenerParam p) {
        add(p);
    }

    public boolean has(String event) {
        return events.contains(event);
    }
}
