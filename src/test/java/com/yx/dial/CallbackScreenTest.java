/*
 * Drives the call-back path: the backend's brand settings select call type 3, and signing in and
 * dialling through the SDK opens the call-back screen. One case signs in with a token the backend
 * issued and expects a callback request carrying the callee. The other uses a token the backend
 * never issued and expects a dialog that offers the ordinary phone call instead.
 */
package com.yx.dial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.yx.activity.USDKCallbackActivity;
import com.yx.api.USDKCommonManager;
import com.yx.api.dial.USDKIDialParam;
import com.yx.common.account.UserSession;
import com.yx.support.DialRecorder;
import com.yx.support.Host;
import com.yx.support.OutCallScreen;
import com.yx.support.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.BackendServer;

/** Call type 3 on a 2G link (Robolectric's default network) dials back through the call-back screen. */
@RunWith(RobolectricTestRunner.class)
public class CallbackScreenTest {

    private BackendServer backend;
    private Host host;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer();
        // The brand settings are changed before registering, so the brand info the SDK fetches
        // afterwards carries call type 3.
        backend.settings().getJSONObject("brand").put("calltype", 3);
        host = new Host().register(backend.baseUrl(), "key-c", "app-c");
        // Dialling before the call type is stored could take another dial path, so setup waits for
        // it.
        host.await("the brand info", () -> UserSession.getCallType(host.app) == 3);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Signs in with the given token, dials the fixed callee through the SDK, and wraps the
     * call-back activity that the dial started so its views can be read.
     */
    private OutCallScreen dial(String token) throws Exception {
        USDKCommonManager.loginUxinSDK(host.app, token, "13500000101", null);
        USDKIDialParam param = new USDKIDialParam();
        param.setCalledPhone("13500000102");
        USDKCommonManager.dialPhoneByUxinSDK(host.app, param, new DialRecorder());
        return new OutCallScreen(host.launchStarted(USDKCallbackActivity.class));
    }

    @Test
    public void callbackScreenShowsTheBrandAndRequestsTheCallback() throws Exception {
        OutCallScreen screen = dial(StandIns.registerAt(backend, "accountid=acct-101&phone=13500000101"));
        // The brand name from the backend settings is set into the prompt, which asks the user to
        // answer the incoming call from [Demo Brand] shortly.
        assertEquals("稍后请接听来自［Demo Brand］的来电", screen.text("uxin_sdk_appName"));
        // The request reaches the backend asynchronously after the screen opens, so the test waits
        // for it before reading the called number.
        host.await("the call-back request", () -> !backend.callbackRequests().isEmpty());
        assertEquals("13500000102", backend.callbackRequests().get(0).getString("called"));
    }

    @Test
    public void failedCallbackOffersTheSystemCall() throws Exception {
        // The backend never issued this token, so the callback request fails and the screen raises
        // the dialog.
        OutCallScreen screen = dial("not-a-token");
        host.await("the dialog", () -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click only queues work; idling runs it so the call intent has been started before it
        // is read.
        host.idle();
        Intent call = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13500000102", call.getDataString());
    }
}
