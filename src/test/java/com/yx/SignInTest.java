package com.yx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yx.api.USDKCommonManager;
import com.yx.api.login.USDKLoginParam;
import com.yx.login.USDKIAppLoginCallback;
import com.yx.support.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.BackendServer;
import standin.SignallingServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private BackendServer backend;
    private SignallingServer signalling;
    private Host host;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        backend = new BackendServer();
        signalling = new SignallingServer(backend);
        host = new Host().register(backend.baseUrl(), "key-s", "app-s");
    }

    @After
    public void tearDown() throws Exception {
        signalling.stop();
        backend.stop();
    }

    private USDKIAppLoginCallback recorder() {
        return new USDKIAppLoginCallback() {
            @Override
            public void onSuccess(Object result) {
                results.add("success " + result);
            }

            @Override
            public void onFailed(Object result) {
                results.add("failed " + result);
            }
        };
    }

    @Test
    public void accountLoginSignsInOverTcp() throws Exception {
        USDKLoginParam param = new USDKLoginParam();
        param.phone = "13900000011";
        param.accountId = "acct-11";
        param.nickname = "Eve";
        USDKCommonManager.loginUxinSDK(host.app, param, recorder());
        host.await("sign-in", () -> !results.isEmpty());
        assertEquals("success ac code=0", results.get(0));
        assertTrue(signalling.isSignedIn("13900000011"));
        assertTrue(USDKCommonManager.isloginUxinSDK());
    }
}
