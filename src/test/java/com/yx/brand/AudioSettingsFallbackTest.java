package com.yx.brand;

import static org.junit.Assert.assertEquals;

import com.yx.support.SignedInCase;

import org.junit.Test;
import org.webrtc.voiceengine.AudioDeviceParam;

import standin.BackendServer;

public class AudioSettingsFallbackTest extends SignedInCase {

    @Override
    protected void settings(BackendServer backend) {
        backend.settings().remove("audiodevice");
        try {
            backend.settings().put("audiodevice", new org.json.JSONObject());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void withoutServerSettingsTheAssetForTheBrandApplies() throws Exception {
        s.host.await("the server's answer", () -> s.backend.hits("sdk/get_audiodevice") == 1);
        assertEquals(7, AudioDeviceParam.getInstance().getAudioDevCfg().recordsource);
        assertEquals(1, AudioDeviceParam.getInstance().getPlayStreamType());
    }
}
