package com.yx.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yx.activity.USDKOutCallActivity;
import com.yx.api.USDKCommonManager;
import com.yx.api.dial.USDKIDialParam;
import com.yx.support.DialRecorder;
import com.yx.support.OutCallScreen;
import com.yx.support.SignedInCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class OttDialTest extends SignedInCase {

    @Test
    public void ottCallRunsOnTheScreenFromConnectingToHangUpAndIsReported() throws Exception {
        USDKCommonManager.isShowUSDKLog(true);
        DialRecorder calls = new DialRecorder();
        USDKIDialParam param = new USDKIDialParam();
        param.setCalledPhone("13600000031");
        param.setCalledNickName("Carol");
        USDKCommonManager.dialPhoneByUxinSDK(s.host.app, param, calls);
        OutCallScreen screen = new OutCallScreen(s.host.launchStarted(USDKOutCallActivity.class));
        assertEquals("Carol", screen.text("uxin_call_sdk_tv_incall_name"));
        s.host.await("the ringing text", () -> "对方正在响铃".equals(screen.text("uxin_call_sdk_tv_incall_time_state")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("iRet:0")));
        s.host.await("the answer", () -> calls.has("onTalking"));
        s.host.await("the timer", () -> screen.text("uxin_call_sdk_tv_incall_time_state").matches("\\d\\d:\\d\\d"));
        screen.click("uxin_call_sdk_call_callout_dialplate_switch");
        screen.click("uxin_call_sdk_call_layout_dialplate_body_item_key_5");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("DIALPLATE key =5") && l.msg.contains("send=0")));
        screen.click("uxin_call_sdk_layout_incall_mute");
        assertEquals("uxin_call_sdk_incall_btn_mute_sel", screen.background("uxin_call_sdk_iv_incall_mute"));
        screen.click("uxin_call_sdk_layout_incall_speaker");
        assertEquals("uxin_call_sdk_incall_btn_speaker_sel", screen.background("uxin_call_sdk_iv_incall_speaker"));
        screen.click("uxin_call_sdk_layout_incall_hangup");
        s.host.await("the hang-up", () -> calls.has("onHangUp"));
        assertEquals("[onConnecting 97, onRing 98, onTalking 0, onHangUp 30]", calls.events.toString());
        s.host.await("the screen to close", () -> screen.activity.isFinishing());
        s.host.await("the call report", () -> !s.backend.dataReports().isEmpty());
        JSONObject report = new JSONObject(s.backend.dataReports().get(0));
        assertEquals("p2p", report.getString("calltype"));
        assertEquals("13600000031", report.getString("calleephone"));
        assertTrue(report.getString("callid").length() > 0);
        assertEquals(30, report.getJSONObject("hangupinfo").getInt("hangup_reason"));
    }
}
