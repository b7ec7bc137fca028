/*
 * With a user signed in, the session accessors must return that user's phone and account id.
 * updateUserInfo must then rename the user, reporting "ok" and storing the nickname at the
 * backend.
 */
package com.yx.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yx.api.USDKCommonManager;
import com.yx.support.Outcome;
import com.yx.support.SignedInCase;

import org.junit.Test;

public class SessionCallsTest extends SignedInCase {

    @Test
    public void sessionReadsBackAndUserInfoIsUpdated() throws Exception {
        assertTrue(USDKCommonManager.isloginUxinSDK());
        assertEquals(PHONE, USDKCommonManager.getCallerPhone(s.host.app));
        assertEquals(ACCOUNT, USDKCommonManager.getAccountId(s.host.app));
        Outcome outcome = new Outcome();
        USDKCommonManager.updateUserInfo(s.host.app, PHONE, ACCOUNT, "Renamed", outcome);
        s.host.await("the update", () -> outcome.value != null);
        // The callback's result text is "ok".
        assertEquals("success ok", outcome.value);
        assertEquals("Renamed", s.backend.account(ACCOUNT).nickname);
    }
}
