/*
 * Checks that pressing hang-up on an unanswered incoming call refuses it: the button reads
 * "refuse", and the screen closes showing that the call was declined.
 */
package com.yx.incoming;

import static org.junit.Assert.assertEquals;

import com.yx.support.OutCallScreen;
import com.yx.support.SignedInCase;

import org.junit.Test;

public class RefuseTest extends SignedInCase {

    @Test
    public void refusingBeforeAnsweringEndsTheCallAsRefused() throws Exception {
        OutCallScreen screen = incomingScreen("u-121", "13300000121");
        assertEquals("拒绝", screen.text("uxin_call_sdk_refuse_textview"));
        screen.click("uxin_call_sdk_layout_incall_hangup");
        s.host.await("the screen to close", () -> screen.activity.isFinishing());
        assertEquals("拒绝接听", screen.text("uxin_call_sdk_tv_incall_time_state"));
    }
}
