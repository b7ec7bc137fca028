/*
 * Checks that registering against the local backend leads the SDK to record a changed logo, as the
 * value 1 under sdk_icon_changed in the EVENT_COMMON_REPORT preferences.
 */
package com.yx.brand;

import static org.junit.Assert.assertEquals;

import com.yx.support.Host;
import com.yx.ytx.call.prefs.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LogoCheckTest {

    @Test
    public void registrationCountsAChangedLogo() throws Exception {
        BackendServer backend = new BackendServer();
        Host host = new Host().register(backend.baseUrl(), "key-l", "app-l");
        // The check runs on its own after registration, so the test polls; the default 0 is what
        // load returns while nothing has been stored.
        host.await("the logo check", () -> Integer.valueOf(1).equals(
                PrefsManager.load(host.app, "EVENT_COMMON_REPORT", "sdk_icon_changed", 0)));
        backend.stop();
    }
}
