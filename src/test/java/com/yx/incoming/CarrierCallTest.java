/*
 * Checks that a phone-state broadcast announcing a ringing carrier call, sent during an answered
 * SDK call, does not make the in-call screen finish.
 */
package com.yx.incoming;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.yx.support.OutCallScreen;
import com.yx.support.SignedInCase;

import org.junit.Test;

public class CarrierCallTest extends SignedInCase {

    @Test
    public void carrierCallRingingDuringAnSdkCallLeavesTheHostRunning() throws Exception {
        OutCallScreen screen = incomingScreen("u-161", "13300000161");
        screen.click("uxin_call_sdk_layout_incall_answer");
        s.host.await("the answer", () -> screen.text("uxin_call_sdk_tv_incall_time_state").matches("\\d\\d:\\d\\d"));
        s.host.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // Idling delivers the broadcast before the assertion, so a finish caused by it would
        // already show.
        s.host.idle();
        assertFalse(screen.activity.isFinishing());
    }
}
