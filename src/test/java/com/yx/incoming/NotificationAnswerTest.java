package com.yx.incoming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yx.activity.USDKInCallActivity;
import com.yx.support.OutCallScreen;
import com.yx.support.SignedInCase;
import com.yx.ytx.call.utils.ResourceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NotificationAnswerTest extends SignedInCase {

    private Notification posted(int id) {
        return shadowOf((NotificationManager) s.host.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
    }

    /** The big view as the notification shade shows it. */
    private View bigView(Notification n) {
        return n.bigContentView.apply(s.host.app, new FrameLayout(s.host.app));
    }

    @Test
    public void pausedRingingScreenPostsTheNotificationWhoseAnswerAnswers() throws Exception {
        registerCaller("13300000151", "caller-151", "Frank");
        s.signalling.pushCall(PHONE, "u-151", "13300000151");
        s.host.await("the in-call screen", () -> shadowOf(s.host.app).peekNextStartedActivity() != null);
        ActivityController<USDKInCallActivity> controller =
                Robolectric.buildActivity(USDKInCallActivity.class, shadowOf(s.host.app).getNextStartedActivity()).setup();
        OutCallScreen screen = new OutCallScreen(controller.get());
        s.host.await("the caller's name", () -> "Frank".equals(screen.text("uxin_call_sdk_tv_incall_name")));
        controller.pause();
        View small = posted(0x3001).contentView.apply(s.host.app, new FrameLayout(s.host.app));
        assertEquals("Frank", ((TextView) ResourceUtils.findViewByName(s.host.app, "uxin_call_sdk_notify_small_tv_tips",
                small)).getText().toString());
        ResourceUtils.findViewByName(s.host.app, "uxin_call_sdk_notify_big_layout_answer", bigView(posted(0x3001))).performClick();
        Intent answer = shadowOf(s.host.app).getNextStartedActivity();
        assertTrue(answer.getBooleanExtra("FROM_NOTIFICATION", false));
        controller.newIntent(answer).resume();
        assertNull(posted(0x3001));
        s.host.await("the answer", () -> screen.text("uxin_call_sdk_tv_incall_time_state").matches("\\d\\d:\\d\\d"));
        controller.pause();
        assertTrue(posted(0x3002) != null);
        screen.view("uxin_call_sdk_layout_incall_hangup").performClick();
        s.host.await("the call to end", () -> screen.activity.isFinishing());
        controller.resume();
        assertNull(posted(0x3002));
    }
}
