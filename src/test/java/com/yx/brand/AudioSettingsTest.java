/*
 * Signed-in test that waits for the server's audio settings to apply (call mode 2), then checks
 * the record source and stream type. It also checks that a second getAudioParam call makes no new
 * server request.
 */
package com.yx.brand;

import static org.junit.Assert.assertEquals;

import com.yx.support.SignedInCase;

import org.junit.Test;
import org.webrtc.voiceengine.AudioDeviceParam;
import org.webrtc.voiceengine.AudioDeviceUtil;

public class AudioSettingsTest extends SignedInCase {

    @Test
    public void serverSettingsForTheModelAreAppliedAndFetchedOnceADay() throws Exception {

        s.host.await("the server's audio settings", () -> AudioDeviceParam.getInstance().getAudioDevCfg().callmode == 2);
        assertEquals(1, AudioDeviceParam.getInstance().getAudioDevCfg().recordsource);
        assertEquals(0, AudioDeviceParam.getInstance().getPlayStreamType());
        assertEquals(1, s.backend.hits("sdk/get_audiodevice"));
        AudioDeviceUtil.getInstance().getAudioParam(s.host.app);
        // The pause gives any background request time to reach the backend before the count is
        // checked.
        Thread.sleep(300);
        assertEquals(1, s.backend.hits("sdk/get_audiodevice"));
    }
}
