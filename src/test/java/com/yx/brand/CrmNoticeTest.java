/*
 * Tests the CRM notice on the outgoing-call screen with the brand's crm flag on and off.
 * openCallScreen registers against a fresh backend and installs a host callback that records the
 * role it is asked about and answers with marked-up text. It then starts the screen and keeps it
 * running for about 1.5 seconds. With the flag on, the host is asked once and the CRM area shows
 * the text without its tags; with the flag off, the host is never asked.
 */
package com.yx.brand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.yx.activity.USDKOutCallActivity;
import com.yx.api.USDKApi;
import com.yx.api.USDKCommonManager;
import com.yx.api.dial.USDKIDialParam;
import com.yx.common.account.UserSession;
import com.yx.crm.USDKCrmAppCallbackData;
import com.yx.support.Host;
import com.yx.support.OutCallScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CrmNoticeTest {

    private BackendServer backend;
    /**
     * Copy-on-write, since the callback may add entries from another thread while the test reads
     * the list.
     */
    private final List<String> notices = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        backend.stop();
    }

    private OutCallScreen openCallScreen(int crm) throws Exception {
        backend = new BackendServer();
        backend.settings().getJSONObject("brand").put("crm", crm);
        Host host = new Host().register(backend.baseUrl(), "key-r", "app-r");
        // Waiting for the brand info makes sure the crm flag is stored before the call screen
        // reads it.
        host.await("the brand info", () -> UserSession.getBrandInfoValue(host.app) != null);
        USDKCommonManager.setUSDKCrmNotice((data, callback) -> {
            notices.add("role " + data.getRole());
            USDKCrmAppCallbackData answer = new USDKCrmAppCallbackData();
            answer.setCrmData("<b>VIP</b> customer");
            callback.onCrmAppCallback(answer);
        });
        USDKIDialParam param = new USDKIDialParam();
        param.setCalledPhone("13200000171");
        USDKApi.getInstance().startOutCallActivity(host.app, param);
        OutCallScreen screen = new OutCallScreen(host.launchStarted(USDKOutCallActivity.class));
        // The deadline is 1500 ms from now, which gives the screen time to ask the host.
        long until = System.currentTimeMillis() + 1500;
        host.await("a second on the screen", () -> System.currentTimeMillis() > until);
        return screen;
    }

    @Test
    public void withThePermissionTheHostIsAskedAndItsDataShows() throws Exception {
        OutCallScreen screen = openCallScreen(1);
        assertEquals("[role 1]", notices.toString());
        assertEquals(View.VISIBLE, screen.view("uxin_call_sdk_call_layout_crm").getVisibility());
        // The bold tags are rendered rather than shown, so only the plain text remains.
        assertEquals("VIP customer", screen.text("uxin_call_sdk_call_crmInfo"));
    }

    @Test
    public void withoutThePermissionTheHostIsNotAsked() throws Exception {
        OutCallScreen screen = openCallScreen(0);
        assertTrue(notices.isEmpty());
        assertTrue(screen.view("uxin_call_sdk_call_layout_crm").getVisibility() != View.VISIBLE);
    }
}
