/*
 * Checks that a dial made while the signalling link is down is held and then placed once the SDK
 * signs in again. The link is cut with USDKTest.disTCPconnect, the dial is made, and the test
 * waits for the sign-in and the replayed onConnecting event.
 */
package com.yx.dial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.yx.activity.USDKOutCallActivity;
import com.yx.api.USDKCommonManager;
import com.yx.api.dial.USDKIDialParam;
import com.yx.support.DialRecorder;
import com.yx.support.SignedInCase;
import com.yx.test.USDKTest;

import org.junit.Test;

public class PendingDialTest extends SignedInCase {

    @Test
    public void dialMadeWhileTheLinkIsDownIsPlacedAfterTheSignIn() throws Exception {
        USDKTest.disTCPconnect();
        s.host.await("the link to drop", () -> !s.signalling.isSignedIn(PHONE));
        DialRecorder calls = new DialRecorder();
        USDKIDialParam param = new USDKIDialParam();
        param.setCalledPhone("13600000061");
        USDKCommonManager.dialPhoneByUxinSDK(s.host.app, param, calls);
        s.host.launchStarted(USDKOutCallActivity.class);
        s.host.await("the sign-in", () -> s.signalling.isSignedIn(PHONE));
        s.host.await("the replayed dial", () -> calls.has("onConnecting 97"));
        // The broadcast with this action must be addressed to the host's own package;
        // findFirst().get() throws if no such broadcast was sent.
        assertEquals(s.host.app.getPackageName(), shadowOf(s.host.app).getBroadcastIntents().stream()
                .filter(i -> "com.yx.dial.tcp.connected.to.dial".equals(i.getAction())).findFirst().get().getPackage());
    }
}
