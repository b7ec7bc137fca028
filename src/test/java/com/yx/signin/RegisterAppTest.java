/*
 * Registers against a backend whose brand settings are edited first. The test checks that the
 * session is configured with the app id and that the brand info syncs in: call type 2, a crm of 0
 * read as no CRM permission, and the brand name. Two more tests expect IllegalArgumentException
 * for a null context and for opening the login screen before any registerApp.
 */
package com.yx.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yx.api.USDKCommonManager;
import com.yx.common.account.UserSession;
import com.yx.support.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterAppTest {

    @Test
    public void registerAppConfiguresTheSessionAndSyncsTheBrandInfo() throws Exception {
        BackendServer backend = new BackendServer();
        // Edited before registering, so the sync that follows registration reads these values.
        backend.settings().getJSONObject("brand").put("calltype", 2).put("crm", 0);
        Host host = new Host().register(backend.baseUrl(), "key-1", "app-1");
        assertTrue(UserSession.getInstance().isConfigured(host.app));
        assertEquals("app-1", UserSession.getInstance().getAppId(host.app));
        // The brand info arrives asynchronously, so the wait is on the call type and the other
        // fields are read directly after it.
        host.await("the brand info", () -> UserSession.getCallType(host.app) == 2);
        assertEquals(false, UserSession.hasCrmPermission(host.app));
        assertEquals("Demo Brand", UserSession.getBrandInfoValue(host.app));
        // This test starts its own backend, so it stops it itself.
        backend.stop();
    }

    @Test(expected = IllegalArgumentException.class)
    public void registerAppRefusesNullContext() {
        USDKCommonManager.registerApp(null, "key-1", "app-1");
    }

    @Test(expected = IllegalArgumentException.class)
    public void loginScreenIsRefusedBeforeRegisterApp() throws Exception {
        // No registerApp ran in this test, so the call is expected to throw.
        USDKCommonManager.startLoginByUxinSDK(RuntimeEnvironment.getApplication(), "user-1");
    }
}
