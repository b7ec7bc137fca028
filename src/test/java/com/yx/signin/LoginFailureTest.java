package com.yx.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.yx.api.USDKCommonManager;
import com.yx.api.login.USDKLoginParam;
import com.yx.support.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFailureTest {

    private final List<String> results = new ArrayList<>();

    private boolean login(Host host, String phone, String accountId) {
        USDKLoginParam param = new USDKLoginParam();
        param.phone = phone;
        param.accountId = accountId;
        return USDKCommonManager.loginUxinSDK(host.app, param, new com.yx.login.USDKIAppLoginCallback() {
            @Override
            public void onSuccess(Object result) {
                results.add("success " + result);
            }

            @Override
            public void onFailed(Object result) {
                results.add("failed " + result);
            }
        });
    }

    @Test
    public void refusedRegistrationReportsTheServersMessage() throws Exception {
        BackendServer backend = new BackendServer();
        Host host = new Host().register(backend.baseUrl(), "key-f", "app-f");
        login(host, "12ab34", "acct-f");
        host.await("the failure", () -> !results.isEmpty());
        assertEquals("[failed invalid phone number]", results.toString());
        assertFalse(USDKCommonManager.isloginUxinSDK());
        backend.stop();
    }

    @Test
    public void emptyAccountIdFails() throws Exception {
        Host host = new Host().register("http://127.0.0.1:1/", "key-f", "app-f");
        login(host, "13900000012", "");
        host.await("the failure", () -> !results.isEmpty());
        assertEquals("failed", results.get(0).split(" ")[0]);
    }
}
