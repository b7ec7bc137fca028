/*
 * Checks that a server kick clears the stored ssid, closes the signalling link and leaves the SDK
 * reporting itself as logged out.
 */
package com.yx.link;

import static org.junit.Assert.assertFalse;

import com.yx.api.USDKCommonManager;
import com.yx.common.account.UserSession;
import com.yx.support.SignedInCase;

import org.junit.Test;

public class KickTest extends SignedInCase {

    @Test
    public void kickedUserIsLoggedOutAndTheLinkDropped() throws Exception {
        s.signalling.kick(PHONE);
        // The session losing its ssid is the first visible sign that the kick was handled.
        s.host.await("the logout", () -> !UserSession.getInstance().hasSsid(s.host.app));
        s.host.await("the link to close", () -> !s.signalling.isSignedIn(PHONE));
        assertFalse(USDKCommonManager.isloginUxinSDK());
    }
}
