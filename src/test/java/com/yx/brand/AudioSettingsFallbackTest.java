/*
 * Signed-in test in which the server answers the audio-device request with an empty object, so the
 * settings must come from the local asset. After the single server request it expects record
 * source 7 and stream type 0. It also checks that setAudioDeviceParam restores 7 after the field
 * has been set to zero.
 */
package com.yx.brand;

import static org.junit.Assert.assertEquals;

import com.yx.support.SignedInCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.webrtc.voiceengine.AudioDeviceParam;
import org.webrtc.voiceengine.AudioDeviceUtil;

import standin.BackendServer;

public class AudioSettingsFallbackTest extends SignedInCase {

    /** The device reports its brand and model before the SDK starts, as a real one would. */
    @Before
    @Override
    public void signIn() throws Exception {
        // The brand and model are set before sign-in so that the SDK sees them when it starts.
        ShadowBuild.setBrand("Xiaomi");
        ShadowBuild.setModel("MI6");
        super.signIn();
    }

    @Override
    protected void settings(BackendServer backend) {
        // The stored entry is replaced with an empty JSON object instead of only being removed.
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
        assertEquals(0, AudioDeviceParam.getInstance().getPlayStreamType());
        AudioDeviceParam.getInstance().getAudioDevCfg().recordsource = 0;
        AudioDeviceUtil.getInstance().setAudioDeviceParam(s.host.app);
        assertEquals(7, AudioDeviceParam.getInstance().getAudioDevCfg().recordsource);
    }
}
