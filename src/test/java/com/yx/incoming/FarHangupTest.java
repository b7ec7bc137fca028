/*
 * Checks that an incoming call ended from the far side closes its screen with the far-hang-up
 * text, and that a later call can still be answered.
 */
package com.yx.incoming;

import static org.junit.Assert.assertEquals;

import com.yx.support.OutCallScreen;
import com.yx.support.SignedInCase;

import org.junit.Test;

public class FarHangupTest extends SignedInCase {

    @Test
    public void farSideHangUpEndsTheCallAndTheNextCallCanBeAnswered() throws Exception {
        String callId = s.signalling.pushCall(PHONE, "u-131", "13300000131");
        s.host.await("the in-call screen", () -> org.robolectric.Shadows.shadowOf(s.host.app).peekNextStartedActivity() != null);
        OutCallScreen first = new OutCallScreen(s.host.launchStarted(com.yx.activity.USDKInCallActivity.class));
        // A second push carrying the first call's id is what ends that call from the far side.
        s.signalling.pushCall(PHONE, callId, "u-131", "13300000131");
        s.host.await("the screen to close", () -> first.activity.isFinishing());
        // The text says the other party hung up.
        assertEquals("对方挂断", first.text("uxin_call_sdk_tv_incall_time_state"));

        // A new call must open and be answerable after the remote hang-up.
        OutCallScreen second = incomingScreen("u-132", "13300000132");
        second.click("uxin_call_sdk_layout_incall_answer");
        s.host.await("the second call's timer", () -> second.text("uxin_call_sdk_tv_incall_time_state").matches("\\d\\d:\\d\\d"));
    }
}
