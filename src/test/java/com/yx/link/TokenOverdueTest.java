/*
 * When a host callback is set, a reconnect with an expired ssid must reach that callback.
 */
package com.yx.link;

import com.yx.api.USDKCommonManager;
import com.yx.support.SignedInCase;
import com.yx.test.USDKTest;

import org.junit.Test;

public class TokenOverdueTest extends SignedInCase {

    @Test
    public void expiredTokenGoesToTheHostCallbackWhenOneIsSet() throws Exception {
        // A one-element array so the lambda, which can only capture effectively final locals, can
        // record the call.
        boolean[] overdue = new boolean[1];
        USDKCommonManager.setUsdkAppCallback(context -> overdue[0] = true);
        s.backend.expire(token());
        USDKTest.reconnectTcp();
        s.host.await("tokenOverdue", () -> overdue[0]);
    }
}
