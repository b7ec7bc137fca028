/*
 * Drops the link twice and expects a different broadcast each time, a connectivity change and then
 * screen-on, to bring the client back signed in.
 */
package com.yx.link;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.yx.support.SignedInCase;
import com.yx.test.USDKTest;

import org.junit.Test;

public class ReconnectTest extends SignedInCase {

    @Test
    public void networkChangeAndScreenOnReconnectADroppedLink() throws Exception {
        USDKTest.disTCPconnect();
        s.host.await("the link to drop", () -> !s.signalling.isSignedIn(PHONE));
        // Sent only after the drop is seen, so the reconnect that follows answers this broadcast.
        s.host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        s.host.await("the reconnect on a network change", () -> s.signalling.isSignedIn(PHONE));
        // A second drop, so the screen-on case starts from a closed link again.
        USDKTest.disTCPconnect();
        s.host.await("the link to drop", () -> !s.signalling.isSignedIn(PHONE));
        s.host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        s.host.await("the reconnect on screen-on", () -> s.signalling.isSignedIn(PHONE));
    }
}
