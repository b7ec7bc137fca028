/*
 * Checks that with no active network a dial through the SDK falls back to the phone's own call. A
 * dialog that shows the callee appears, and confirming it reports onSystemCall and starts an
 * ACTION_CALL intent for that number.
 */
package com.yx.dial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.yx.api.USDKCommonManager;
import com.yx.api.dial.USDKIDialParam;
import com.yx.support.DialRecorder;
import com.yx.support.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NoNetworkDialTest {

    @Test
    public void withoutNetworkTheSystemCallIsOfferedAndPlaced() {
        Host host = new Host().register("http://127.0.0.1:1/", "key-n", "app-n");
        USDKCommonManager.loginUxinSDK(host.app, "token-n", "13500000051", null);
        // Clearing the active network after sign-in is what triggers the fallback; the backend
        // port is closed in any case.
        shadowOf((ConnectivityManager) host.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // A real activity is the dialling context, because the started call intent is read back
        // from it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DialRecorder calls = new DialRecorder();
        USDKIDialParam param = new USDKIDialParam();
        param.setCalledPhone("13500000052");
        USDKCommonManager.dialPhoneByUxinSDK(caller, param, calls);
        // The dialog is already up once the dial call returns, so no wait is needed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("13500000052", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work queued by the click before the events and the intent are checked.
        host.idle();
        assertEquals("[onSystemCall 0]", calls.events.toString());
        Intent call = shadowOf(caller).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13500000052", call.getDataString());
    }
}
