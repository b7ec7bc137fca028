package com.yx.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yx.api.USDKCommonManager;
import com.yx.common.interfaces.USDKCallBack;
import com.yx.support.SignedInCase;

import org.junit.Test;

public class SessionCallsTest extends SignedInCase {

    @Test
    public void sessionReadsBackAndUserInfoIsUpdated() throws Exception {
        assertTrue(USDKCommonManager.isloginUxinSDK());
        assertEquals(PHONE, USDKCommonManager.getCallerPhone(s.host.app));
        assertEquals(ACCOUNT, USDKCommonManager.getAccountId(s.host.app));
        String[] outcome = new String[1];
        USDKCommonManager.updateUserInfo(s.host.app, PHONE, ACCOUNT, "Renamed", new USDKCallBack() {
            @Override
            public void onSuccess(Object result) {
                outcome[0] = "success " + result;
            }

            @Override
            public void onFailed(Object result) {
                outcome[0] = "failed " + result;
            }
        });
        s.host.await("the update", () -> outcome[0] != null);
        assertEquals("success ok", outcome[0]);
        assertEquals("Renamed", s.backend.account(ACCOUNT).nickname);
    }
}
