/*
 * Checks that a customized dial made after the signalling server has been stopped fails with code
 * 113 and the message "tcp disconnect".
 */
package com.yx.dial;

import static org.junit.Assert.assertEquals;

import com.yx.api.USDKCommonManager;
import com.yx.api.dial.USDKIDialParam;
import com.yx.support.DialRecorder;
import com.yx.support.SignedInCase;

import org.junit.Test;

public class CustomizedTcpDownTest extends SignedInCase {

    @Test
    public void customizedDialWithTheLinkDownFailsAfterItsRetry() throws Exception {
        USDKCommonManager.setDefaultCallingUIEnable(false);
        s.signalling.stop();
        // Stopping the server drops the link asynchronously, so the test waits for the SDK to
        // report itself signed out before it dials.
        s.host.await("the link to drop", () -> !USDKCommonManager.isloginUxinSDK());
        DialRecorder calls = new DialRecorder();
        USDKIDialParam param = new USDKIDialParam();
        param.setCalledPhone("13600000081");
        USDKCommonManager.dialPhoneByCustomized(s.host.app, param, calls);
        // The failure arrives only after the SDK's retry, so the test waits for it instead of
        // asserting at once.
        s.host.await("the failure", () -> !calls.events.isEmpty());
        assertEquals("[onFail 113 tcp disconnect]", calls.events.toString());
    }
}
