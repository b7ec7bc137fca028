/*
 * Walks the login screen as a user would. The test enters the phone, asks for a code, reads the
 * code the backend issued and logs in. It then checks the stored phone, that the backend accepts
 * the stored ssid, and the later TCP sign-in.
 */
package com.yx.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yx.common.account.UserSession;
import com.yx.support.LoginScreen;
import com.yx.support.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void userSignsInWithTheSmsCode() throws Exception {
        StandIns s = new StandIns();
        LoginScreen screen = new LoginScreen(s.host);
        screen.typePhone("13900000014");
        screen.askForCode();
        // The backend records the issued code, and the test reads it in place of the SMS.
        s.host.await("the SMS code", () -> s.backend.smsCode("13900000014") != null);
        screen.typeCode(s.backend.smsCode("13900000014"));
        screen.logIn();
        // The screen finishing is the success signal; the session fields are read only after it.
        s.host.await("the screen to close", () -> screen.activity.isFinishing());
        assertEquals("13900000014", UserSession.getInstance().getCallerPhone(s.host.app));
        assertTrue(s.backend.isValidToken(UserSession.getInstance().getSsid(s.host.app)));
        // Awaited separately, since the TCP sign-in can lag behind the screen closing.
        s.host.await("the TCP sign-in", () -> s.signalling.isSignedIn("13900000014"));
    }
}
