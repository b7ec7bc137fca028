package com.yx.incoming;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.yx.activity.USDKInCallActivity;
import com.yx.support.OutCallScreen;
import com.yx.support.SignedInCase;
import com.yx.ytx.call.utils.ResourceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NotificationHangupTest extends SignedInCase {

    private Notification posted(int id) {
        return shadowOf((NotificationManager) s.host.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
    }

    /** The big view as the notification shade shows it. */
    private View bigView(Notification n) {
        return n.bigContentView.apply(s.host.app, new FrameLayout(s.host.app));
    }

    @Test
    public void notificationHangUpReachesTheReceiverAndEndsTheCall() throws Exception {
        registerCaller("13300000151", "caller-151", "Frank");
        s.signalling.pushCall(PHONE, "u-151", "13300000151");
        s.host.await("the in-call screen", () -> shadowOf(s.host.app).peekNextStartedActivity() != null);
        ActivityController<USDKInCallActivity> controller =
                Robolectric.buildActivity(USDKInCallActivity.class, shadowOf(s.host.app).getNextStartedActivity()).setup();
        OutCallScreen screen = new OutCallScreen(controller.get());
        s.host.await("the caller's name", () -> "Frank".equals(screen.text("uxin_call_sdk_tv_incall_name")));
        controller.pause();
        ResourceUtils.findViewByName(s.host.app, "uxin_call_sdk_notify_big_layout_hangup", bigView(posted(0x3001))).performClick();
        s.host.await("the hang-up", () -> screen.activity.isFinishing());
        assertNull(posted(0x3001));
    }
}
