/*
 * Keeps the device audio state needed by the native audio layer identified by nativeAudioManager.
 * On construction it works out the output sample rate and channel count and hands them to native
 * code via nativeCacheAudioParameters. init records the current audio mode and speakerphone state.
 * setCommunicationMode switches to MODE_IN_COMMUNICATION and later restores the saved mode, and
 * dispose puts both mode and speakerphone back. init must come before setCommunicationMode, which
 * asserts it, and dispose does nothing unless init ran.
 */
package org.webrtc.voiceengine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;

class WebRtcAudioManager {
    private static final String TAG = "uxinrtc_adjni";
    private static final boolean DEBUG = false;
    private static final int CHANNELS = 1;
    private static final int SAMPLE_RATE_HZ = 44100;
    /**
     * Names indexed by the AudioManager mode constants 0 to 3, used only in log messages.
     */
    private static final String[] AUDIO_MODES = new String[]{"MODE_NORMAL", "MODE_RINGTONE", "MODE_IN_CALL", "MODE_IN_COMMUNICATION"};
    private final Context context;
    private final long nativeAudioManager;
    private final AudioManager audioManager;
    private boolean initialized = false;
    /**
     * True only while this class has switched the mode itself. It keeps dispose and disable from
     * overwriting a mode set by someone else.
     */
    private boolean audioModeNeedsRestore = false;
    private int nativeSampleRate;
    private int nativeChannels;
    /**
     * Replaced by init before any use; dispose and setCommunicationMode both need initialized to
     * be true first.
     */
    private int savedAudioMode = -2;
    private boolean savedIsSpeakerPhoneOn = false;

    WebRtcAudioManager(Context context, long nativeAudioManager) {
        Logd("ctor" + WebRtcAudioUtils.getThreadInfo());
        this.context = context;
        this.nativeAudioManager = nativeAudioManager;
        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        storeAudioParameters();
        nativeCacheAudioParameters(nativeSampleRate, nativeChannels, nativeAudioManager);
    }

    private boolean init() {
        Logd("init" + WebRtcAudioUtils.getThreadInfo());
        if (initialized) {
            return true;
        }
        // Snapshots are taken once; repeated init calls return early and keep the first snapshot.
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        initialized = true;
        return true;
    }

    private void dispose() {
        Logd("dispose" + WebRtcAudioUtils.getThreadInfo());
        if (!initialized) {
            return;
        }
        // Speakerphone is restored only when this class changed the mode. The saved mode is
        // reapplied whenever init ran, and initialized stays true afterwards.
        if (audioModeNeedsRestore) {
            setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        }
        audioManager.setMode(savedAudioMode);
    }

    private void setCommunicationMode(boolean enable) {
        Logd("setCommunicationMode(" + enable + ")" + WebRtcAudioUtils.getThreadInfo());
        assertTrue(initialized);
        if (enable) {
            // If the mode is already MODE_IN_COMMUNICATION, nothing changes and the restore flag
            // is left as it is.
            if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                return;
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioModeNeedsRestore = true;
            Logd("changing audio mode to: " + AUDIO_MODES[audioManager.getMode()]);
        } else if (audioModeNeedsRestore) {
            audioManager.setMode(savedAudioMode);
            audioModeNeedsRestore = false;
            Logd("restoring audio mode to: " + AUDIO_MODES[audioManager.getMode()]);
        }
    }

    private native void nativeCacheAudioParameters(int sampleRate, int channels, long nativeAudioManager);

    private void storeAudioParameters() {
        nativeChannels = CHANNELS;
        // Before API 17 the rate is fixed at 44100 Hz. Later, the reported output rate is used,
        // for example "48000" becomes 48000, with 44100 as the fallback when the property is
        // absent.
        if (!WebRtcAudioUtils.runningOnJellyBeanMR1OrHigher()) {
            nativeSampleRate = SAMPLE_RATE_HZ;
        } else {
            String sampleRate = audioManager.getProperty("android.media.property.OUTPUT_SAMPLE_RATE");
            if (sampleRate == null) {
                sampleRate = Integer.toString(SAMPLE_RATE_HZ);
            }
            nativeSampleRate = Integer.parseInt(sampleRate);
        }
        Logd("nativeSampleRate: " + nativeSampleRate);
        Logd("nativeChannels: " + nativeChannels);
    }

    private void setSpeakerphoneOn(boolean on) {
        // Skips the system call when the state already matches, so repeated requests do nothing.
        if (audioManager.isSpeakerphoneOn() == on) {
            return;
        }
        audioManager.setSpeakerphoneOn(on);
        Logd("setSpeakerphoneOn: " + String.valueOf(on));
    }

    private boolean hasEarpiece() {
        // Telephony support is used as the test for whether the device has an earpiece.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    private static void assertTrue(boolean condition) {
        // Throws unconditionally when false, whether or not JVM assertions are enabled.
        if (!condition) {
            throw new AssertionError("Expected condition to be true");
        }
    }

    private static void Loge(String msg) {
        Log.e(TAG, msg);
    }

    private static void Logd(String msg) {
        Log.d(TAG, msg);
    }
}
