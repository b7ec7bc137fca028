/*
 * Checks USDKTest's diagnostic readers against a signed-in session. The connection address must
 * carry the signalling port, and the caller phone and stored token must match the session. The
 * network type must follow the device's connectivity, and each fired test alarm must raise
 * USDKTestReceiver.COUNT by one until the broadcast is closed.
 */
package com.yx.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.yx.support.SignedInCase;
import com.yx.test.USDKTest;
import com.yx.test.USDKTestReceiver;
import com.yx.ytx.call.utils.NetworkUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DiagnosticsTest extends SignedInCase {

    @Test
    public void diagnosticsReadTheLinkAndSessionAndTheTestAlarmRearms() throws Exception {
        // Only the port part of the signalling address is compared.
        assertTrue(USDKTest.getCSConnectAddr().contains(String.valueOf(s.signalling.address().split(":")[1])));
        assertEquals(PHONE, USDKTest.getCallerPhone(s.host.app));
        // getSPToken is expected to return the session's ACCOUNT value.
        assertEquals(ACCOUNT, USDKTest.getSPToken(s.host.app));
        // Robolectric's device is on a mobile network of unknown generation, which the SDK counts as 2G
        assertEquals(NetworkUtils.TYPE_2G, USDKTest.getNetType(s.host.app));
        USDKTest.startTestBrocast(s.host.app);
        long count = USDKTestReceiver.COUNT;
        // Two firings must count twice, so the alarm is armed again after each one.
        s.host.fireAlarms();
        s.host.fireAlarms();
        assertEquals(count + 2, USDKTestReceiver.COUNT);
        USDKTest.closeTestBrocast(s.host.app);
        // After the broadcast is closed, a further firing no longer changes the count.
        s.host.fireAlarms();
        assertEquals(count + 2, USDKTestReceiver.COUNT);
        // GPRS is also classed as 2G.
        shadowOf((TelephonyManager) s.host.app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_GPRS);
        assertEquals(NetworkUtils.TYPE_2G, USDKTest.getNetType(s.host.app));
        shadowOf((ConnectivityManager) s.host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        // A VPN connection falls outside the mobile classes and reads as TYPE_OTHER.
        assertEquals(NetworkUtils.TYPE_OTHER, USDKTest.getNetType(s.host.app));
    }
}
