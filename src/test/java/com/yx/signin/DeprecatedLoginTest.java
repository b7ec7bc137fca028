package com.yx.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yx.api.USDKCommonManager;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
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
        String[] raw = new String[1];
        USDKTest.getToken(s.host.app, "13900000013", "acct-13", new IUSDKHttpCallback() {
            @Override
            public void onSuccess(Object result) {
                raw[0] = (String) result;
            }

            @Override
            public void onFailed(Object result) {
                raw[0] = "";
            }
        });
        s.host.await("the token", () -> raw[0] != null);
        String token = new USDKTestResultGetTokenBean(raw[0]).getToken();
        assertTrue(s.backend.isValidToken(token));

        USDKCommonManager.loginUxinSDK(s.host.app, token, "13900000013", s.loginCallback());
        s.host.await("the sign-in", () -> !s.loginResults.isEmpty());
        assertEquals("success ac code=0", s.loginResults.get(0));
        assertTrue(s.signalling.isSignedIn("13900000013"));
    }
}
