/*
 * Follows one call on the SDK's own outgoing screen, from dialling to hang-up. Along the way it
 * checks the proximity wake lock, the ringing text, the talk timer, the dial pad and the mute and
 * speaker buttons. It ends by checking the report sent to the backend. Several checks read the
 * SDK's log output, so logging is turned on first.
 */
package com.yx.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.WindowManager;

import com.yx.activity.USDKOutCallActivity;
import com.yx.api.USDKCommonManager;
import com.yx.api.dial.USDKIDialParam;
import com.yx.support.DialRecorder;
import com.yx.support.OutCallScreen;
import com.yx.support.SignedInCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

public class OttDialTest extends SignedInCase {

    @Test
    public void ottCallRunsOnTheScreenFromConnectingToHangUpAndIsReported() throws Exception {
        // Later assertions search the log for SDK lines, which only appear with logging on.
        USDKCommonManager.isShowUSDKLog(true);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // A maximum range of 5 lets a reading of 0 count as near and a reading of 5 count as far.
        shadowOf(proximity).setMaximumRange(5);
        SensorManager sensors = (SensorManager) s.host.app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(proximity);
        DialRecorder calls = new DialRecorder();
        USDKIDialParam param = new USDKIDialParam();
        param.setCalledPhone("13600000031");
        param.setCalledNickName("Carol");
        USDKCommonManager.dialPhoneByUxinSDK(s.host.app, param, calls);
        OutCallScreen screen = new OutCallScreen(s.host.launchStarted(USDKOutCallActivity.class));
        assertEquals("Carol", screen.text("uxin_call_sdk_tv_incall_name"));
        // A near reading must acquire the wake lock.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0}).setTimestamp(1).build());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // A reading at the maximum range must release it again.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {5}).setTimestamp(2).build());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The outgoing call screen must not set the fullscreen window flag.
        assertEquals(0, screen.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The text says the other side is ringing; it replaces the earlier status once the ring
        // event arrives.
        s.host.await("the ringing text", () -> "对方正在响铃".equals(screen.text("uxin_call_sdk_tv_incall_time_state")));
        // By this point the SDK must have logged a line containing iRet:0.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("iRet:0")));
        s.host.await("the answer", () -> calls.has("onTalking"));
        // Once the call is talking, the status line shows an mm:ss timer instead of text.
        s.host.await("the timer", () -> screen.text("uxin_call_sdk_tv_incall_time_state").matches("\\d\\d:\\d\\d"));
        screen.click("uxin_call_sdk_call_callout_dialplate_switch");
        screen.click("uxin_call_sdk_call_layout_dialplate_body_item_key_5");
        // Pressing a key logs the key and its send result, and the result must be 0.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("DIALPLATE key =5") && l.msg.contains("send=0")));
        screen.click("uxin_call_sdk_layout_incall_mute");
        // The selected state is read from the name of the background resource.
        assertEquals("uxin_call_sdk_incall_btn_mute_sel", screen.background("uxin_call_sdk_iv_incall_mute"));
        screen.click("uxin_call_sdk_layout_incall_speaker");
        assertEquals("uxin_call_sdk_incall_btn_speaker_sel", screen.background("uxin_call_sdk_iv_incall_speaker"));
        // The log size is noted before hang-up, so only lines written afterwards are searched for
        // the speaker being switched off.
        int logged = ShadowLog.getLogs().size();
        screen.click("uxin_call_sdk_layout_incall_hangup");
        s.host.await("the hang-up", () -> calls.has("onHangUp"));
        s.host.await("the speaker reset", () -> ShadowLog.getLogs().subList(logged, ShadowLog.getLogs().size()).stream()
                .anyMatch(l -> l.msg.contains("forceSpeakerOn =false")));
        // A hang-up from this side ends with code 30, and the report repeats it as hangup_reason.
        assertEquals("[onConnecting 97, onRing 98, onTalking 0, onHangUp 30]", calls.events.toString());
        s.host.await("the screen to close", () -> screen.activity.isFinishing());
        s.host.await("the call report", () -> !s.backend.dataReports().isEmpty());
        JSONObject report = new JSONObject(s.backend.dataReports().get(0));
        // This path reports its call type as "p2p", where the call type 2 path reports "direct".
        assertEquals("p2p", report.getString("calltype"));
        assertEquals("13600000031", report.getString("calleephone"));
        assertTrue(report.getString("callid").length() > 0);
        assertEquals(30, report.getJSONObject("hangupinfo").getInt("hangup_reason"));
    }
}
