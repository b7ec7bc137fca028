package com.yx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yx.activity.USDKCallbackActivity;
import com.yx.activity.USDKInCallActivity;
import com.yx.activity.USDKLoginActivity;
import com.yx.activity.USDKOutCallActivity;
import com.yx.api.USDKApi;
import com.yx.api.USDKCommonManager;
import com.yx.api.dial.USDKIDialParam;
import com.yx.notification.CallNotifier;
import com.yx.support.Host;
import com.yx.ytx.call.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private Host host;

    @Before
    public void setUp() {
        host = new Host().register("http://127.0.0.1:1/", "screens-key", "screens-app");
    }

    private static View find(Activity activity, String name) {
        View view = ResourceUtils.findViewByName(activity, name, activity.getWindow().getDecorView());
        assertNotNull(name, view);
        return view;
    }

    @Test
    public void loginScreenOpensFromTheSdkCall() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        USDKCommonManager.startLoginByUxinSDK(caller, "user-7");
        Activity login = host.launchStarted(USDKLoginActivity.class);
        assertTrue(login.getWindow().getDecorView().findViewById(android.R.id.content) != null);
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
        find(screen, "uxin_call_sdk_call_layout_dialplate_body_item_key_7").performClick();
        find(screen, "uxin_call_sdk_call_layout_dialplate_body_item_key_11").performClick();
        assertEquals("7#", ((TextView) find(screen, "uxin_call_sdk_call_layout_dialplate_head_dialNum")).getText()
                .toString());
    }

    @Test
    public void inCallScreenOpensWithTheSdkBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("USDK_IN_CALL_PHONE_NO_KEY", "13800000002");
        bundle.putString("USDK_IN_CALL_UID_ID_KEY", "u-2");
        android.content.Intent intent = new android.content.Intent(host.app, USDKInCallActivity.class)
                .putExtra("USDK_IN_CALL_BUNDLE_KEY", bundle);
        USDKInCallActivity screen = Robolectric.buildActivity(USDKInCallActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, find(screen, "uxin_call_sdk_layout_incall_answer").getVisibility());
        assertEquals("拒绝", ((TextView) find(screen, "uxin_call_sdk_refuse_textview")).getText().toString());
    }

    @Test
    public void callbackScreenOpensFromTheDialApi() {
        assertTrue(USDKCallbackActivity.go2USDKCallbackActivity(host.app, "13800000003", 60, false));
        Activity screen = host.launchStarted(USDKCallbackActivity.class);
        find(screen, "uxin_sdk_appName");
        find(screen, "uxin_sdk_close").performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void inCallNotificationPostsBothViews() {
        CallNotifier.getInstance().showIncallNotification(host.app, "Bob", null, null, USDKInCallActivity.class.getName());
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0x3001);
        assertNotNull(notification);
        assertNotNull(notification.contentView);
        assertNotNull(notification.bigContentView);
    }
}
