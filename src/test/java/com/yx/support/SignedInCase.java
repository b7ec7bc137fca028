package com.yx.support;

import com.yx.common.account.UserSession;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test that starts with a user signed in through loginUxinSDK over both stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class SignedInCase {

    protected static final String PHONE = "13700000021";
    protected static final String ACCOUNT = "acct-21";
    protected StandIns s;

    @Before
    public void signIn() throws Exception {
        // Subclasses change backend settings through settings() before sign-in registers the SDK.
        s = new StandIns(this::settings).signIn(PHONE, ACCOUNT);
    }

    /** Changes the backend stand-in's settings before the SDK registers. */
    protected void settings(standin.BackendServer backend) {
    }

    /** Registers another user at the backend, as that user's own app would, so it can call. */
    protected void registerCaller(String phone, String accountId, String nickname) throws Exception {
        // The avatar URL is encoded because it holds a colon and slashes inside a form body.
        StandIns.registerAt(s.backend, "accountid=" + accountId + "&phone=" + phone + "&nickname=" + nickname + "&imgurl="
                + java.net.URLEncoder.encode(s.backend.baseUrl() + "avatar.png", "UTF-8"));
    }

    /** The signalling stand-in pushes a call from (uid, phone); the screen the SDK opens for it. */
    protected OutCallScreen incomingScreen(String fromUid, String fromPhone) throws Exception {
        s.signalling.pushCall(PHONE, fromUid, fromPhone);
        // Peeked, so launchStarted can still take it.
        s.host.await("the in-call screen", () -> org.robolectric.Shadows.shadowOf(s.host.app).peekNextStartedActivity() != null);
        return new OutCallScreen(s.host.launchStarted(com.yx.activity.USDKInCallActivity.class));
    }

    protected String token() {
        // The current ssid stands as the token.
        return UserSession.getInstance().getSsid(s.host.app);
    }
}
