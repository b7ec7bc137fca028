/*
 * Checks that the hang-up button in the ringing notification ends the call and removes the
 * notification.
 */
package com.yx.incoming;

import static org.junit.Assert.assertNull;

import com.yx.support.RingingCase;

import org.junit.Test;

public class NotificationHangupTest extends RingingCase {

    @Test
    public void notificationHangUpReachesTheReceiverAndEndsTheCall() throws Exception {
        // Pausing the ringing screen is what posts the notification.
        controller.pause();
        bigViewPart(posted(0x3001), "uxin_call_sdk_notify_big_layout_hangup").performClick();
        s.host.await("the hang-up", () -> screen.activity.isFinishing());
        assertNull(posted(0x3001));
    }
}
