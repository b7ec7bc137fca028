/*
 * Two refused sign-ins through the param-object overload. A malformed phone must produce a single
 * failure carrying the server's message and leave the SDK logged out. An empty account id must
 * fail with any message.
 */
package com.yx.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.yx.api.USDKCommonManager;
import com.yx.api.login.USDKLoginParam;
import com.yx.support.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginFailureTest {

    /**
     * Set afresh in each test before login() runs, since the helper reads it.
     */
    private StandIns s;

    /**
     * Sets only phone and accountId; every other field of the param keeps its default.
     */
    private void login(String phone, String accountId) {
        USDKLoginParam param = new USDKLoginParam();
        param.phone = phone;
        param.accountId = accountId;
        USDKCommonManager.loginUxinSDK(s.host.app, param, s.loginCallback());
    }

    @Test
    public void refusedRegistrationReportsTheServersMessage() throws Exception {
        s = new StandIns();
        login("12ab34", "acct-f");
        s.host.await("the failure", () -> !s.loginResults.isEmpty());
        // The exact list text demands one failure whose message is the server's own.
        assertEquals("[failed invalid phone number]", s.loginResults.toString());
        assertFalse(USDKCommonManager.isloginUxinSDK());
    }

    @Test
    public void emptyAccountIdFails() throws Exception {
        s = new StandIns();
        login("13900000012", "");
        s.host.await("the failure", () -> !s.loginResults.isEmpty());
        // Only the first word of "failed <message>" is checked, so any message passes.
        assertEquals("failed", s.loginResults.get(0).split(" ")[0]);
    }
}
