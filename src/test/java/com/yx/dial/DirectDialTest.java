/*
 * Runs a call with the backend's brand settings set to call type 2 and a one-second talk limit. It
 * checks that the call ends by itself, that the screen closes, and that the call report names the
 * direct type.
 */
package com.yx.dial;

import static org.junit.Assert.assertEquals;

import com.yx.activity.USDKOutCallActivity;
import com.yx.api.USDKCommonManager;
import com.yx.api.dial.USDKIDialParam;
import com.yx.support.DialRecorder;
import com.yx.support.OutCallScreen;
import com.yx.support.SignedInCase;

import org.json.JSONObject;
import org.junit.Test;

import standin.BackendServer;

public class DirectDialTest extends SignedInCase {

    /**
     * SignedInCase calls this to adjust the backend settings; this override declares no checked
     * exceptions, so JSON errors are rethrown as an AssertionError.
     */
    @Override
    protected void settings(BackendServer backend) {
        try {
            backend.settings().getJSONObject("brand").put("calltype", 2);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void directCallTypeDialsTheEngineInDirectModeUntilTheTalkLimit() throws Exception {
        DialRecorder calls = new DialRecorder();
        USDKIDialParam param = new USDKIDialParam();
        param.setCalledPhone("4008001234");
        // With a one-second limit the call ends without any hang-up from the test, and the event
        // list must end with onHangUp 10502.
        param.setLimitTalkTime(1);
        USDKCommonManager.dialPhoneByUxinSDK(s.host.app, param, calls);
        OutCallScreen screen = new OutCallScreen(s.host.launchStarted(USDKOutCallActivity.class));
        s.host.await("the talk-time limit", () -> calls.has("onHangUp"));
        assertEquals("[onConnecting 97, onRing 98, onTalking 0, onHangUp 10502]", calls.events.toString());
        s.host.await("the screen to close", () -> screen.activity.isFinishing());
        s.host.await("the call report", () -> !s.backend.dataReports().isEmpty());
        // The first data report is the call record, and its calltype field is the text "direct".
        assertEquals("direct", new JSONObject(s.backend.dataReports().get(0)).getString("calltype"));
    }
}
