/*
 * With the default calling UI off, pushed calls go to the host's registered listener instead of
 * opening a screen. The host then answers, hangs up and rejects through the dial manager. A
 * hang-up after answering ends with state "4121 30", and a rejection ends with "4121 6".
 */
package com.yx.incoming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.yx.api.USDKCommonManager;
import com.yx.support.SignedInCase;
import com.yx.support.StateListener;
import com.yx.ytx.call.dial.USDKDialManagerDefault;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomIncomingTest extends SignedInCase {

    @Test
    public void withTheDefaultUiOffTheHostListenerTakesTheCall() throws Exception {
        USDKCommonManager.setDefaultCallingUIEnable(false);
        // A copy-on-write list lets the listener add entries while the test's polling reads them.
        List<String> incoming = new CopyOnWriteArrayList<>();
        USDKCommonManager.registerDialEventCustomiedListener(p -> incoming.add(p.fUid + " " + p.fPhone));
        USDKDialManagerDefault manager = (USDKDialManagerDefault) USDKCommonManager.getManager(USDKCommonManager.DIAL_MANAGER);
        StateListener states = new StateListener();
        manager.registerOnCallStateListener(states);

        s.signalling.pushCall(PHONE, "u-141", "13300000141");
        s.host.await("the incoming call", () -> !incoming.isEmpty());
        assertEquals("[u-141 13300000141]", incoming.toString());
        // No activity may be started for the call when the default UI is off.
        assertNull(Shadows.shadowOf(s.host.app).peekNextStartedActivity());
        manager.dialAnswer();
        s.host.await("the answer", () -> states.has("4120 0"));
        manager.dialHandup();
        s.host.await("the hang-up", () -> states.has("4121 30"));

        // A second push in the same session shows the SDK accepts a new call after the first one
        // has ended.
        s.signalling.pushCall(PHONE, "u-142", "13300000142");
        s.host.await("the second call", () -> incoming.size() == 2);
        manager.dialReject();
        s.host.await("the refusal", () -> states.has("4121 6"));
    }
}
