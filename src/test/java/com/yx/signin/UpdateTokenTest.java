/*
 * Fetches a fresh token for the signed-in user and hands it over through updateToken. It then
 * waits until the ssid equals the new token and the signalling server has seen another login.
 */
package com.yx.signin;

import com.yx.api.USDKCommonManager;
import com.yx.support.Outcome;
import com.yx.support.SignedInCase;
import com.yx.test.USDKTest;

import org.junit.Test;

public class UpdateTokenTest extends SignedInCase {

    @Test
    public void hostSuppliedTokenReplacesTheSsidAndSignsInAgain() throws Exception {
        Outcome reg = new Outcome();
        USDKTest.getToken(s.host.app, PHONE, ACCOUNT, reg);
        s.host.await("a new token", () -> reg.value != null);
        String fresh = new com.yx.test.USDKTestResultGetTokenBean(reg.body()).getToken();
        // The baseline excludes the setup sign-in, so only a login after updateToken satisfies the
        // wait.
        int logins = s.signalling.logins(PHONE);
        USDKCommonManager.updateToken(s.host.app, fresh);
        s.host.await("the sign-in with the new token", () -> fresh.equals(token()) && s.signalling.logins(PHONE) > logins);
    }
}
