/*
 * Checks that the CRM diagnostic reads from the address held in the static UsdkHttp.crmUrl. It
 * points that field at the local backend, fetches one customer, and checks the record returned in
 * the data object.
 */
package com.yx.brand;

import static org.junit.Assert.assertEquals;

import com.yx.common.net.usdk.UsdkHttp;
import com.yx.support.Host;
import com.yx.support.Outcome;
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
        // The CRM address is a static field and is not derived from the registered base URL, so it
        // has to be set before getCRM runs.
        UsdkHttp.crmUrl = backend.baseUrl() + "getCrm";
        Outcome crm = new Outcome();
        USDKTest.getCRM(host.app, "cust-9", crm);
        // The answer arrives asynchronously, so the test polls until the Outcome holds a value
        // before it parses the body.
        host.await("the CRM answer", () -> crm.value != null);
        JSONObject data = new JSONObject(crm.body()).getJSONObject("data");
        assertEquals("cust-9", data.getString("id"));
        // The crmData value keeps its HTML markup exactly as served.
        assertEquals("<b>Demo customer</b>: gold level", data.getString("crmData"));
        backend.stop();
    }
}
