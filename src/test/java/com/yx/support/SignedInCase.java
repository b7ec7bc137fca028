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
        s = new StandIns(this::settings).signIn(PHONE, ACCOUNT);
    }

    /** Changes the backend stand-in's settings before the SDK registers. */
    protected void settings(standin.BackendServer backend) {
    }

    protected String token() {
        return UserSession.getInstance().getSsid(s.host.app);
    }
}
