/*
 * Follows an incoming call pushed by the signalling server into the SDK's in-call screen. The
 * caller's name and avatar come from the caller registered first. The mute control stays hidden
 * until the call is answered, and hanging up closes the screen with the text for a hang-up from
 * this side.
 */
package com.yx.incoming;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.yx.activity.USDKInCallActivity;
import com.yx.support.OutCallScreen;
import com.yx.support.SignedInCase;

import org.junit.Test;

public class AnswerTest extends SignedInCase {

    @Test
    public void pushedCallOpensTheScreenWithTheCallerAndIsAnsweredThenHungUp() throws Exception {
        android.media.AudioManager audio = (android.media.AudioManager) s.host.app.getSystemService(android.content.Context.AUDIO_SERVICE);
        // The ring volume starts at 0, and the later check shows the incoming call leaves it at 0.
        audio.setStreamVolume(android.media.AudioManager.STREAM_RING, 0, 0);
        // The caller is registered before the push so the screen can show the caller's name and
        // picture.
        registerCaller("13300000111", "caller-111", "Dave");
        s.signalling.pushCall(PHONE, "u-111", "13300000111");
        s.host.await("the in-call screen", () -> org.robolectric.Shadows.shadowOf(s.host.app).peekNextStartedActivity() != null);
        OutCallScreen screen = new OutCallScreen(s.host.launchStarted(USDKInCallActivity.class));
        s.host.await("the caller's name", () -> "Dave".equals(screen.text("uxin_call_sdk_tv_incall_name")));
        // The avatar loads asynchronously; the test waits for a decoded bitmap that is 32 pixels
        // wide.
        s.host.await("the avatar", () -> ((ImageView) screen.view("uxin_call_sdk_iv_incall_head")).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) screen.view("uxin_call_sdk_iv_incall_head")).getDrawable()).getBitmap().getWidth() == 32);
        // Mute is hidden while the call is still ringing.
        assertEquals(View.GONE, screen.view("uxin_call_sdk_layout_incall_mute").getVisibility());
        assertEquals(0, audio.getStreamVolume(android.media.AudioManager.STREAM_RING));
        screen.click("uxin_call_sdk_layout_incall_answer");
        s.host.await("the timer", () -> screen.text("uxin_call_sdk_tv_incall_time_state").matches("\\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, screen.view("uxin_call_sdk_layout_incall_mute").getVisibility());
        assertEquals(View.VISIBLE, screen.view("uxin_call_sdk_layout_incall_speaker").getVisibility());
        screen.click("uxin_call_sdk_layout_incall_hangup");
        s.host.await("the screen to close", () -> screen.activity.isFinishing());
        // The final text says this side hung up.
        assertEquals("自己挂断", screen.text("uxin_call_sdk_tv_incall_time_state"));
    }
}
