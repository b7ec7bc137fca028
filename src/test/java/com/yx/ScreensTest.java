/*
 * Robolectric test of the outgoing-call screen. It registers a host with a local address, starts
 * the screen with a callee and finds views by their resource names. It checks that the nickname
 * shows and that the dial plate starts invisible. It then checks that the switch reveals the plate
 * and that keys 7 and 11 type "7#".
 */
package com.yx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.yx.activity.USDKOutCallActivity;
import com.yx.api.USDKApi;
import com.yx.api.dial.USDKIDialParam;
import com.yx.support.Host;
import com.yx.ytx.call.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private Host host;

    @Before
    public void setUp() {
        host = new Host().register("http://127.0.0.1:1/", "screens-key", "screens-app");
    }

    /**
     * Looks up a view by name in the window's decor view, and fails the test with that name if the
     * view is missing.
     */
    private static View find(Activity activity, String name) {
        View view = ResourceUtils.findViewByName(activity, name, activity.getWindow().getDecorView());
        assertNotNull(name, view);
        return view;
    }

    @Test
    public void outCallScreenShowsCalleeAndItsDialPlateTypesKeys() {
        USDKIDialParam param = new USDKIDialParam();
        param.setCalledPhone("13800000001");
        param.setCalledNickName("Alice");
        USDKApi.getInstance().startOutCallActivity(host.app, param);
        USDKOutCallActivity screen = host.launchStarted(USDKOutCallActivity.class);
        assertEquals("Alice", ((TextView) find(screen, "uxin_call_sdk_tv_incall_name")).getText().toString());
        View plate = find(screen, "uxin_call_sdk_call_layout_dialplate");
        assertEquals(View.INVISIBLE, plate.getVisibility());
        find(screen, "uxin_call_sdk_call_callout_dialplate_switch").performClick();
        assertEquals(View.VISIBLE, plate.getVisibility());
        // Key 11 types "#", so the two clicks produce "7#".
        find(screen, "uxin_call_sdk_call_layout_dialplate_body_item_key_7").performClick();
        find(screen, "uxin_call_sdk_call_layout_dialplate_body_item_key_11").performClick();
        assertEquals("7#", ((TextView) find(screen, "uxin_call_sdk_call_layout_dialplate_head_dialNum")).getText()
                .toString());
    }
}
