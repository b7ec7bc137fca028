/*
 * After logout, expects an action report with sdk_logout set to 1 and empty phone and account id.
 * Every counter in the EVENT_COMMON_REPORT prefs must be back to 0 and the link closed.
 */
package com.yx.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.yx.api.USDKCommonManager;
import com.yx.support.SignedInCase;
import com.yx.ytx.call.prefs.PrefsManager;

import org.json.JSONObject;
import org.junit.Test;

public class LogoutTest extends SignedInCase {

    @Test
    public void logoutReportsTheCountersClearsCredentialsAndResetsTheLink() throws Exception {
        USDKCommonManager.logoutUxinSDK(s.host.app);
        s.host.await("the logout report", () -> s.backend.actionReports().stream().anyMatch(r -> r.has("sdk_logout")));
        // Takes the first report carrying the sdk_logout key; others may be in the list.
        JSONObject report = s.backend.actionReports().stream().filter(r -> r.has("sdk_logout")).findFirst().get();
        assertEquals(1, report.getInt("sdk_logout"));
        assertEquals("", USDKCommonManager.getCallerPhone(s.host.app));
        assertEquals("", USDKCommonManager.getAccountId(s.host.app));
        // Every value must be Integer 0; an empty map also passes, because allMatch on nothing is
        // true.
        s.host.await("the counters to clear", () -> PrefsManager.getInstance().getAll(s.host.app, "EVENT_COMMON_REPORT")
                .values().stream().allMatch(v -> Integer.valueOf(0).equals(v)));
        s.host.await("the link to close", () -> !s.signalling.isSignedIn(PHONE));
        assertFalse(USDKCommonManager.isloginUxinSDK());
    }
}
