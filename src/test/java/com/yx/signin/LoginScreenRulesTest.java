/*
 * Drives the login screen through two refusals. A wrong SMS code must show the server's message in
 * a toast and keep the screen open. A seven-digit phone number must get the SDK's toast and cause
 * no SMS code to be issued.
 */
package com.yx.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.yx.support.LoginScreen;
import com.yx.support.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenRulesTest {

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        StandIns s = new StandIns();
        LoginScreen screen = new LoginScreen(s.host);
        screen.typePhone("13900000015");
        screen.askForCode();
        s.host.await("the SMS code", () -> s.backend.smsCode("13900000015") != null);
        // Uses "1111" when the issued code is "0000" and "0000" otherwise, so the code typed
        // always differs from the real one.
        String wrong = s.backend.smsCode("13900000015").equals("0000") ? "1111" : "0000";
        screen.typeCode(wrong);
        screen.logIn();
        s.host.await("the message", () -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // A screen still open means the login did not succeed.
        assertFalse(screen.activity.isFinishing());
    }

    @Test
    public void shortPhoneNumberIsRefusedBeforeAnyRequest() throws Exception {
        StandIns s = new StandIns();
        LoginScreen screen = new LoginScreen(s.host);
        screen.typePhone("1390000");
        screen.askForCode();
        // Only main-looper work runs, so the toast must come from the screen's own check and not
        // from a server answer.
        s.host.idle();
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        // Gives any request sent off the main thread time to reach the backend before asserting
        // that no code exists.
        Thread.sleep(200);
        assertNull(s.backend.smsCode("1390000"));
    }
}
