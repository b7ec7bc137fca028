/*
 * Starts from the ringing incoming screen that RingingCase provides and checks the notifications
 * posted when that screen is paused. While ringing it posts 0x3001, whose answer button reopens
 * the screen flagged FROM_NOTIFICATION and answers the call. While talking it posts 0x3002. Each
 * one is removed once the screen resumes or the call ends.
 */
package com.yx.incoming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yx.support.RingingCase;
import com.yx.ytx.call.utils.ResourceUtils;

import org.junit.Test;

public class NotificationAnswerTest extends RingingCase {

    @Test
    public void pausedRingingScreenPostsTheNotificationWhoseAnswerAnswers() throws Exception {
        controller.pause();
        // The small content view is inflated into a throwaway frame so the caller's name can be
        // read from it.
        TextView tips = (TextView) ResourceUtils.findViewByName(s.host.app, "uxin_call_sdk_notify_small_tv_tips",
                posted(0x3001).contentView.apply(s.host.app, new FrameLayout(s.host.app)));
        assertEquals("Frank", tips.getText().toString());
        bigViewPart(posted(0x3001), "uxin_call_sdk_notify_big_layout_answer").performClick();
        Intent answer = shadowOf(s.host.app).getNextStartedActivity();
        assertTrue(answer.getBooleanExtra("FROM_NOTIFICATION", false));
        // Delivering the intent to the existing screen and resuming it answers the call and
        // removes the ringing notification.
        controller.newIntent(answer).resume();
        assertNull(posted(0x3001));
        s.host.await("the answer", () -> screen.text("uxin_call_sdk_tv_incall_time_state").matches("\\d\\d:\\d\\d"));
        controller.pause();
        assertNotNull(posted(0x3002));
        screen.view("uxin_call_sdk_layout_incall_hangup").performClick();
        s.host.await("the call to end", () -> screen.activity.isFinishing());
        controller.resume();
        // Resuming after the call ends must not leave the talking notification behind.
        assertNull(posted(0x3002));
    }
}
