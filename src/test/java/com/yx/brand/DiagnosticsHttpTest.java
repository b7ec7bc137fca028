package com.yx.brand;

import static org.junit.Assert.assertEquals;

import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.net.usdk.UsdkHttp;
import com.yx.support.Host;
import com.yx.test.USDKTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsHttpTest {

    @Test
    public void crmDiagnosticFetchesFromTheConfiguredCrmUrl() throws Exception {
        BackendServer backend = new BackendServer();
        Host host = new Host().register(backend.baseUrl(), "key-g", "app-g");
        UsdkHttp.crmUrl = backend.baseUrl() + "getCrm";
        String[] raw = new String[1];
        USDKTest.getCRM(host.app, "cust-9", new IUSDKHttpCallback() {
            @Override
            public void onSuccess(Object result) {
                raw[0] = (String) result;
            }

            @Override
            public void onFailed(Object result) {
                raw[0] = "failed " + result;
            }
        });
        host.await("the CRM answer", () -> raw[0] != null);
        JSONObject data = new JSONObject(raw[0]).getJSONObject("data");
        assertEquals("cust-9", data.getString("id"));
        assertEquals("<b>Demo customer</b>: gold level", data.getString("crmData"));
        backend.stop();
    }
}
