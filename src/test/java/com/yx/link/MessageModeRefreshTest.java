package com.yx.link;

import com.yx.api.USDKCommonManager;
import com.yx.support.SignedInCase;
import com.yx.test.USDKTest;

import org.junit.Test;

public class MessageModeRefreshTest extends SignedInCase {

    @Test
    public void messageModeRefreshesTheSsid() throws Exception {
        USDKCommonManager.startUSDK(s.host.app, 0);
        String old = token();
        s.backend.expire(old);
        USDKTest.updateToken(s.host.app);
        s.host.await("a refreshed ssid", () -> !old.equals(token()) && s.signalling.isSignedIn(PHONE));
    }
}
