/*
 * Signs a new user in by phone and account id. It checks that exactly one success callback arrives
 * and that the SDK reports itself logged in. The backend must record the phone and nickname, and a
 * foreground-service notification must be showing with a non-zero id and icon.
 */
package com.yx.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.yx.api.USDKCommonManager;
import com.yx.support.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void accountLoginRegistersThenSignsInOverTcpAndCallsBackOnce() throws Exception {
        StandIns s = new StandIns().signIn("13900000011", "acct-11");
        // A fixed sleep and a single pump rather than await, so a second callback arriving in this
        // window would break the exact list match below.
        Thread.sleep(300);
        s.host.pump();
        // Matches the whole list's text, so it demands exactly one entry.
        assertEquals("[success ac code=0]", s.loginResults.toString());
        assertTrue(USDKCommonManager.isloginUxinSDK());
        assertEquals("13900000011", s.backend.account("acct-11").phone);
        assertEquals("user acct-11", s.backend.account("acct-11").nickname);
        NotificationManager notifications = (NotificationManager) s.host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Picks the first notification with the FLAG_FOREGROUND_SERVICE bit set; get() throws if
        // there is none.
        StatusBarNotification resident = java.util.Arrays.stream(notifications.getActiveNotifications())
                .filter(n -> (n.getNotification().flags & Notification.FLAG_FOREGROUND_SERVICE) != 0).findFirst().get();
        // Android refuses id 0 for a foreground service's notification.
        assertNotEquals(0, resident.getId());
        assertNotEquals(0, resident.getNotification().icon);
    }
}
