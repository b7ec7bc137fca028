/*
 * The server asks for a re-login with a randcode, and the client must answer with that same
 * randcode and stay signed in.
 */
package com.yx.link;

import static org.junit.Assert.assertTrue;

import com.yx.support.SignedInCase;

import org.junit.Test;

public class ReloginTest extends SignedInCase {

    @Test
    public void serverAskedReloginAnswersTheRandcode() throws Exception {
        String randcode = s.signalling.requestLogin(PHONE);
        s.host.await("the re-login", () -> randcode.equals(s.signalling.answeredRandcode(PHONE)));
        assertTrue(s.signalling.isSignedIn(PHONE));
    }
}
