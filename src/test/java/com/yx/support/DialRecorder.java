/*
 * Serves as one object for all three dial callback interfaces and appends each callback as a
 * string to a shared list. Tests read the list directly or ask has() whether any entry starts with
 * a given text.
 */
package com.yx.support;

import com.yx.api.dial.USDKIDialStateCallback;
import com.yx.ytx.call.dial.interfaces.USDKDialCustomizedCallback;
import com.yx.ytx.call.dial.interfaces.USDKDialbackCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records every dial callback as "name code". */
public class DialRecorder implements USDKIDialStateCallback, USDKDialCustomizedCallback, USDKDialbackCallback {

    /**
     * Callbacks can append while a test streams the list, and a copy-on-write list does not throw
     * ConcurrentModificationException then.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    @Override
    public void onConnecting(int code, String msg) {
        events.add("onConnecting " + code);
    }

    @Override
    public void onRing(int code, String msg) {
        events.add("onRing " + code);
    }

    @Override
    public void onTalking(int code, String msg) {
        events.add("onTalking " + code);
    }

    @Override
    public void onHangUp(int code, String msg) {
        events.add("onHangUp " + code);
    }

    @Override
    public void onSystemCall(int code, String msg) {
        events.add("onSystemCall " + code);
    }

    @Override
    public void onFail(int code, String msg) {
        // Only onFail keeps the message, and only when it is non-null; "onFail 3" and "onFail 3
        // busy" are both possible forms.
        events.add("onFail " + code + (msg == null ? "" : " " + msg));
    }

    @Override
    public void onSuccess(String fid) {
        // The fid overload records "onSuccess <fid>", while the plain one records just
        // "onSuccess".
        events.add("onSuccess " + fid);
    }

    @Override
    public void onSuccess() {
        events.add("onSuccess");
    }

    public boolean has(String event) {
        // A prefix match: has("onFail") matches any code and message, and has("onSuccess") matches
        // both overloads.
        return events.stream().anyMatch(e -> e.startsWith(event));
    }
}
