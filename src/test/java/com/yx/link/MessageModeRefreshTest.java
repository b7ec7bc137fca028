/*
 * With logging on and the SDK started, expires the current ssid and refreshes it through
 * USDKTest.updateToken. It then checks that a new ssid is signed in and that the old one never
 * appears in any captured log message.
 */
package com.yx.link;

import static org.junit.Assert.assertTrue;

import com.yx.api.USDKCommonManager;
import com.yx.support.SignedInCase;
import com.yx.test.USDKTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class MessageModeRefreshTest extends SignedInCase {

    @Test
    public void messageModeRefreshesTheSsid() throws Exception {
        // Logging must be on for the final log check to mean anything; with it off, noneMatch
        // passes over an empty log.
        USDKCommonManager.isShowUSDKLog(true);
        USDKCommonManager.startUSDK(s.host.app, 0);
        String old = token();
        s.backend.expire(old);
        USDKTest.updateToken(s.host.app);
        s.host.await("a refreshed ssid", () -> !old.equals(token()) && s.signalling.isSignedIn(PHONE));
        // Scans every captured message, from all tags, for the old ssid.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(old)));
    }
}
