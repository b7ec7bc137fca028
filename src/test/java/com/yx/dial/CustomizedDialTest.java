/*
 * Exercises a call placed with the default calling UI turned off. Progress is reported only
 * through a state listener registered on the dial manager, and the test drives DTMF, mute, speaker
 * and hang-up through the manager directly. The sendDTMF results show tones are refused with -1
 * before the call is answered and after it ends, and accepted with 0 in between.
 */
package com.yx.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.yx.api.USDKCommonManager;
import com.yx.api.dial.USDKIDialParam;
import com.yx.support.DialRecorder;
import com.yx.support.SignedInCase;
import com.yx.support.StateListener;
import com.yx.ytx.call.dial.USDKDialManagerDefault;

import org.junit.Test;

public class CustomizedDialTest extends SignedInCase {

    @Test
    public void customizedCallReportsToTheStateListenerAndIsControlledByTheManager() throws Exception {
        USDKCommonManager.setDefaultCallingUIEnable(false);
        assertFalse(USDKCommonManager.getDefaultCallingUIEnable());
        // getManager returns a general type; the cast is needed to reach the listener and
        // call-control methods.
        USDKDialManagerDefault manager = (USDKDialManagerDefault) USDKCommonManager.getManager(USDKCommonManager.DIAL_MANAGER);
        StateListener states = new StateListener();
        manager.registerOnCallStateListener(states);
        DialRecorder calls = new DialRecorder();
        USDKIDialParam param = new USDKIDialParam();
        param.setCalledPhone("13600000071");
        USDKCommonManager.dialPhoneByCustomized(s.host.app, param, calls);
        // The dial callback reports onSuccess before the call connects, because the test asserts
        // it straight after dialling; later progress comes only through the listener.
        assertEquals("[onSuccess success]", calls.events.toString());
        assertEquals(-1, manager.sendDTMF('1'));
        s.host.await("the answer", () -> states.has("4120 0"));
        // The listener must have received exactly these three state events, in this order, by the
        // time the answer arrives.
        assertEquals("[4118 97, 4119 98, 4120 0]", states.events.toString());
        assertEquals(0, manager.sendDTMF('1'));
        manager.setMute(true);
        manager.setSpeaker(true);
        manager.dialHandup();
        s.host.await("the hang-up", () -> states.has("4121 30"));
        assertEquals(-1, manager.sendDTMF('1'));
        assertEquals(1, manager.getUGoGetState());
    }
}
