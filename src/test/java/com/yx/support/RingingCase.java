/*
 * Before each test, registers a caller at the backend and has the signalling server push a call
 * from it to the signed-in user. It then builds the in-call activity from the intent the SDK
 * started and waits for the caller's nickname to appear. Helpers fetch a posted notification by id
 * and find a named view in a notification's inflated big layout.
 */
package com.yx.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.yx.activity.USDKInCallActivity;
import com.yx.ytx.call.utils.ResourceUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A signed-in user whose in-call screen rings for a call from Frank, with the call notifications in view. */
public abstract class RingingCase extends SignedInCase {

    /**
     * Kept so subclasses can drive the ringing activity's lifecycle.
     */
    protected ActivityController<USDKInCallActivity> controller;
    protected OutCallScreen screen;

    @Before
    public void ring() throws Exception {
        // Registered first so the backend holds the nickname the screen is later expected to show.
        registerCaller("13300000151", "caller-151", "Frank");
        s.signalling.pushCall(PHONE, "u-151", "13300000151");
        // peek leaves the intent queued, so the next line can take it.
        s.host.await("the in-call screen", () -> shadowOf(s.host.app).peekNextStartedActivity() != null);
        // Built directly from the started intent, rather than through launchStarted, so the
        // controller is kept.
        controller = Robolectric.buildActivity(USDKInCallActivity.class, shadowOf(s.host.app).getNextStartedActivity()).setup();
        screen = new OutCallScreen(controller.get());
        // The name is filled in asynchronously, so setup ends only once it is shown.
        s.host.await("the caller's name", () -> "Frank".equals(screen.text("uxin_call_sdk_tv_incall_name")));
    }

    protected Notification posted(int id) {
        return shadowOf((NotificationManager) s.host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** A view of the notification's big layout, as the notification shade shows it. */
    protected View bigViewPart(Notification n, String name) {
        // apply inflates the RemoteViews into a throwaway FrameLayout parent, and the named view
        // is then searched for in that inflated tree.
        return ResourceUtils.findViewByName(s.host.app, name, n.bigContentView.apply(s.host.app, new FrameLayout(s.host.app)));
    }
}
