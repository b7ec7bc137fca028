/*
 * Checks that a stop announcement signs the client out at once and that the client then reconnects
 * on its own.
 */
package com.yx.link;

import static org.junit.Assert.assertFalse;

import com.yx.support.SignedInCase;

import org.junit.Test;

public class ServerStopTest extends SignedInCase {

    @Test
    public void serverStopMakesTheClientFetchTheAddressAndReconnect() throws Exception {
        s.signalling.announceStop(PHONE);
        // Checked without waiting, so the sign-out has taken effect by the time announceStop
        // returns.
        assertFalse(s.signalling.isSignedIn(PHONE));
        s.host.await("the reconnect", () -> s.signalling.isSignedIn(PHONE));
    }
}
