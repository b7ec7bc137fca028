package com.yx.signin;

import com.yx.api.USDKCommonManager;
import com.yx.support.SignedInCase;
import com.yx.test.USDKTest;

import org.junit.Test;

public class UpdateTokenTest extends SignedInCase {

    @Test
    public void hostSuppliedTokenReplacesTheSsidAndSignsInAgain() throws Exception {
        String[] raw = new String[1];
        USDKTest.getToken(s.host.app, PHONE, ACCOUNT, new com.yx.common.net.interfaces.IUSDKHttpCallback() {
            @Override
            public void onSuccess(Object result) {
                raw[0] = (String) result;
            }

            @Override
            public void onFailed(Object result) {
            }
        });
        s.host.await("a new token", () -> raw[0] != null);
        String fresh = new com.yx.test.USDKTestResultGetTokenBean(raw[0]).getToken();
        int logins = s.signalling.logins(PHONE);
        USDKCommonManager.updateToken(s.host.app, fresh);
        s.host.await("the sign-in with the new token", () -> fresh.equals(token()) && s.signalling.logins(PHONE) > logins);
    }
}
