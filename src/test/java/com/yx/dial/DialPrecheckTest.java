/*
 * Checks the validation at the start of dialPhoneByUxinSDK. The backend address is a closed local
 * port, so each case has to stop on a local precondition, and the helper keeps only the failure
 * code of the first reported event.
 */
package com.yx.dial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.yx.api.USDKCommonManager;
import com.yx.api.dial.USDKIDialParam;
import com.yx.support.DialRecorder;
import com.yx.support.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialPrecheckTest {

    /**
     * Builds a dial parameter from a callee and a talk-time limit; a limit of 0 is used to trip
     * the talk-time check.
     */
    private static USDKIDialParam param(String callee, long limit) {
        USDKIDialParam param = new USDKIDialParam();
        param.setCalledPhone(callee);
        param.setLimitTalkTime(limit);
        return param;
    }

    private static String dial(Host host, USDKIDialParam param) {
        DialRecorder calls = new DialRecorder();
        USDKCommonManager.dialPhoneByUxinSDK(host.app, param, calls);
        // Reads the first event, which assumes the dial reports at least one before returning, and
        // cuts the text after the code, e.g. "onFail 104 some text" becomes "onFail 104"; events
        // that are not onFail pass through unchanged.
        return calls.events.get(0).replaceAll("^(onFail \\d+).*", "$1");
    }

    /** Registered, with a token stored as the host's own sign-in would leave it. */
    private static Host signedIn() {
        // Port 1 on localhost is used so that no backend answers any request.
        Host host = new Host().register("http://127.0.0.1:1/", "key-p", "app-p");
        USDKCommonManager.loginUxinSDK(host.app, "token-p", "13500000041", null);
        return host;
    }

    @Test
    public void notInitialisedAndNotSignedInFail() {
        // An empty key and app id give code 1, not initialised; a registered host that never
        // signed in gives code 2.
        assertEquals("onFail 1", dial(new Host().register("http://127.0.0.1:1/", "", ""), param("13500000042", 60)));
        assertEquals("onFail 2", dial(new Host().register("http://127.0.0.1:1/", "key-p", "app-p"),
                param("13500000042", 60)));
    }

    @Test
    public void uiModeMismatchFails() {
        Host host = signedIn();
        USDKCommonManager.setDefaultCallingUIEnable(false);
        // With the default UI turned off, dialling through the SDK's own UI fails with 111.
        assertEquals("onFail 111", dial(host, param("13500000042", 60)));
    }

    @Test
    public void emptyCalleeAndBadTalkTimeFail() {
        Host host = signedIn();
        USDKCommonManager.setDefaultCallingUIEnable(true);
        assertEquals("onFail 102", dial(host, param("", 60)));
        // An empty callee gives 102, and a talk-time limit of 0 gives 104.
        assertEquals("onFail 104", dial(host, param("13500000042", 0)));
    }

    @Test
    public void missingMicrophonePermissionFails() {
        Host host = signedIn();
        USDKCommonManager.setDefaultCallingUIEnable(true);
        // Denying only RECORD_AUDIO turns an otherwise valid dial into failure 110.
        shadowOf(host.app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("onFail 110", dial(host, param("13500000042", 60)));
    }
}
