/*
 * Expires the ssid and forces a reconnect, then expects a different ssid that the backend accepts
 * and a signed-in link.
 */
package com.yx.link;

import static org.junit.Assert.assertTrue;

import com.yx.support.SignedInCase;
import com.yx.test.USDKTest;

import org.junit.Test;

public class TokenRefreshTest extends SignedInCase {

    @Test
    public void expiredTokenIsRefreshedThroughRegistrationAndReconnects() throws Exception {
        String old = token();
        s.backend.expire(old);
        USDKTest.reconnectTcp();
        // Both parts are needed: the ssid can change before the new sign-in completes.
        s.host.await("a new token", () -> !old.equals(token()) && s.signalling.isSignedIn(PHONE));
        assertTrue(s.backend.isValidToken(token()));
    }
}
