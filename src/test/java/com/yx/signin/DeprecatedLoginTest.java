/*
 * Without a signed-in user, fetches a token through the diagnostics call and parses it from the
 * raw body. The test checks that the backend accepts it, then signs in with the older login
 * overload that takes a token. It expects a success callback and a signalling sign-in for that
 * phone.
 */
package com.yx.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yx.api.USDKCommonManager;
import com.yx.support.Outcome;
import com.yx.support.StandIns;
import com.yx.test.USDKTest;
import com.yx.test.USDKTestResultGetTokenBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeprecatedLoginTest {

    @Test
    public void tokenFromTheDiagnosticsSignsInThroughTheOldLogin() throws Exception {
        StandIns s = new StandIns();
        Outcome reg = new Outcome();
        USDKTest.getToken(s.host.app, "13900000013", "acct-13", reg);
        // Either callback sets value; body() strips the "success " prefix, so a failed answer
        // yields a token the validity check rejects.
        s.host.await("the token", () -> reg.value != null);
        String token = new USDKTestResultGetTokenBean(reg.body()).getToken();
        assertTrue(s.backend.isValidToken(token));

        // loginCallback records each result into s.loginResults.
        USDKCommonManager.loginUxinSDK(s.host.app, token, "13900000013", s.loginCallback());
        s.host.await("the sign-in", () -> !s.loginResults.isEmpty());
        // Only the first result is checked here.
        assertEquals("success ac code=0", s.loginResults.get(0));
        assertTrue(s.signalling.isSignedIn("13900000013"));
    }
}
