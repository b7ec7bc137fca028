/*
 * Rings for an incoming call by playing the device's default ringtone and, where settings allow,
 * running a repeating vibration. Ringtone playback runs on a dedicated HandlerThread: a message
 * reposts itself every 100 ms, restarts the ringtone if it stopped, and raises the volume every 20
 * ticks. Vibration runs on its own thread that loops until interrupted. ring() decides from the
 * ringer mode, vibrate setting and ring-stream volume what to start; stopRing() interrupts the
 * vibrator and flags the handler to stop; updateRingerMode() re-evaluates after the ringer mode
 * changes. The public entry points synchronize on the AudioRinger so starting and stopping do not
 * interleave.
 */
package org.webrtc.voiceengine;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

public class AudioRinger {
    private static final String THIS_FILE = "AudioDeviceManager";

    private static final int VIBRATE_LENGTH = 1000;
    private static final int PAUSE_LENGTH = 1000;
    Uri customRingtoneUri;
    Context context;
    Vibrator vibrator;
    VibratorThread vibratorThread;
    public static final String VIBRATE_WHEN_RINGING = "vibrate_when_ringing";

    /**
     * Each loop vibrates for 1000 ms and then sleeps 2000 ms, giving one second on and one second
     * off. An interrupt during the sleep ends the loop, and the finally block cancels any
     * vibration still running.
     */
    private class VibratorThread extends Thread {
        @Override
        public void run() {
            try {
                while (true) {
                    vibrator.vibrate(VIBRATE_LENGTH);
                    sleep(VIBRATE_LENGTH + PAUSE_LENGTH);
                }
            } catch (InterruptedException e) {
                Log.d(THIS_FILE, "Vibrator thread interrupt");
            } finally {
                vibrator.cancel();
            }
            Log.d(THIS_FILE, "Vibrator thread exiting");
        }
    }

    /**
     * Started once in the constructor and never quit, so one ringer looper lives as long as this
     * object.
     */
    HandlerThread ringerThread;
    private RingWorkerHandler ringerWorker;

    private class RingWorkerHandler extends Handler {

        public static final int PROGRESS_RING = 0;

        /**
         * Set by askStop and cleared by setRingtone; the message loop reads it on each tick to
         * decide whether to keep ringing.
         */
        private Boolean askedStopped = false;
        private Ringtone ringtone = null;
        private AudioManager mAudioManager;

        /**
         * Volume step applied on the next increase; askStop resets it to 1 so a new ring starts
         * quiet again.
         */
        private int currentVolume = 1;
        private int progress_ring_count = 0;

        public RingWorkerHandler(Looper looper) {
            super(looper);
        }

        /**
         * Does nothing when no ringtone has been set. The posted message has arg1 0, which is the
         * PROGRESS_RING value that handleMessage dispatches on.
         */
        public void startRinging(final AudioManager audioManager) {
            if (ringtone != null) {
                mAudioManager = audioManager;
                Log.d(THIS_FILE, "Starting ring with " + ringtone.getTitle(context));
                Message msg = ringerWorker.obtainMessage(PROGRESS_RING);
                msg.arg1 = 0;

                Log.d(THIS_FILE, "Starting ringer...");
                audioManager.setMode(AudioManager.MODE_RINGTONE);

                ringerWorker.sendMessage(msg);
            }
        }

        /**
         * Stops any ringtone already playing before replacing it and clears the stop request, so a
         * new ring can start after an earlier stop.
         */
        public synchronized void setRingtone(Ringtone r) {
            if (ringtone != null) {
                ringtone.stop();
            }
            ringtone = r;
            askedStopped = false;
        }

        public synchronized void askStop() {
            currentVolume = 1;
            progress_ring_count = 0;
            askedStopped = true;
        }

        public synchronized boolean isStopped() {
            // Also true when no ringtone is set, which is the state handleMessage leaves after it
            // handles a stop.
            return askedStopped || (ringtone == null);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null ringtone ends the loop because no further message is posted.
            if (ringtone == null) {
                return;
            }
            switch (msg.arg1) {

                case PROGRESS_RING:
                    synchronized (askedStopped) {
                        // On a stop request the ringtone is stopped and dropped, and nothing is
                        // reposted, so ringing ends on the next tick, within about 100 ms of
                        // askStop.
                        if (askedStopped) {
                            ringtone.stop();
                            ringtone = null;
                            return;
                        }
                    }
                    // Ticks are 100 ms apart, so the volume is raised on the first tick and then
                    // every 2 seconds (ticks 0, 20, 40 and so on).
                    if (progress_ring_count % 20 == 0) {
                        increaseVolume();
                    }
                    progress_ring_count++;
                    if (!ringtone.isPlaying()) {
                        ringtone.play();
                    }
                    // The new message's arg1 defaults to 0, which equals PROGRESS_RING, so the
                    // next tick takes the same branch.
                    Message nmsg = ringerWorker.obtainMessage(PROGRESS_RING);
                    msg.arg1 = PROGRESS_RING;
                    ringerWorker.sendMessageDelayed(nmsg, 100);
                    break;
                default:
                    return;
            }

        }

        /**
         * Applies currentVolume first and then steps it toward the maximum. With a maximum of 7,
         * successive calls set 1, 2, ... 7 and then stay at 7. The stream type passed is the value
         * of getRingerMode().
         */
        private void increaseVolume() {
            int mode = mAudioManager.getRingerMode();
            int maxVolume = mAudioManager.getStreamMaxVolume(mode);
            mAudioManager.setStreamVolume(mode, currentVolume, 0);
            if (currentVolume >= maxVolume) {
                currentVolume = maxVolume;
            } else {
                currentVolume++;
            }
            Log.i("IncreaseVolume", "MaxVolume:" + maxVolume + ", CurrentVolume:" + currentVolume);
        }
    }

    /**
     * Both arguments are ignored; the device's default ringtone is always used, and the local URI
     * shadows the field of the same name.
     */
    private Ringtone getRingtone(String audioName, String themeName) {
        Uri customRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        return RingtoneManager.getRingtone(context, customRingtoneUri);
    }

    /**
     * A null context returns with no fields set, so the other methods require a non-null context.
     */
    public AudioRinger(Context aContext) {
        if (aContext == null) {
            return;
        }
        context = aContext;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        ringerThread = new HandlerThread("RingerThread");
        ringerThread.start();
        ringerWorker = new RingWorkerHandler(ringerThread.getLooper());

    }

    public boolean isRinging() {
        // Reports ringing while either the ring loop is active or a vibrator thread object exists,
        // even one that was created but not started.
        if (ringerWorker.isStopped() && vibratorThread == null) {
            return false;
        }
        return true;
    }

    public void ring(String audioName, String themeName, boolean ringing, boolean vibrate) {
        Log.d(THIS_FILE, "==> ring() called...");
        synchronized (this) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            Ringtone r = getRingtone(audioName, themeName);
            // The ringtone is installed before the silent-mode check, so even a silent-profile
            // call replaces any previous ringtone.
            ringerWorker.setRingtone(r);
            int ringerMode = audioManager.getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                Log.d(THIS_FILE, "skipping ring and vibrate because profile is Silent");
                return;
            }

            // On devices whose brand string matches this check, vibration follows the
            // vibrate_when_ringing system setting (1 means on) instead of the ringer vibrate
            // setting.
            if (Build.BRAND.contains("Meizu")) {
                int shouldVibrate = Settings.System.getInt(context.getContentResolver(), VIBRATE_WHEN_RINGING, 0);
                if (vibratorThread == null && shouldVibrate == 1) {
                    vibratorThread = new VibratorThread();
                    // When vibrate is false, the thread is created but not started; it still
                    // blocks a new thread until stopVibrator clears it.
                    if (vibrate) {
                        vibratorThread.start();
                    }
                }
            } else {
                int shouldVibrate = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
                if (vibratorThread == null && shouldVibrate != 0 && ((ringerMode == AudioManager.RINGER_MODE_VIBRATE)
                        || (ringerMode == AudioManager.RINGER_MODE_NORMAL))) {
                    vibratorThread = new VibratorThread();
                    if (vibrate) {
                        vibratorThread.start();
                    }
                }
            }

            // Vibrate-only mode and a zero ring-stream volume both stop here, after vibration has
            // been handled, so no ringtone plays.
            if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                return;

            }

            int audioVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

            if (audioVolume == 0) {
                return;
            }

            if (r != null) {
                if (ringing) {
                    ringerWorker.startRinging(audioManager);
                    audioManager.setSpeakerphoneOn(true);
                }
            }

        }
    }

    public void stopRing() {
        synchronized (this) {
            Log.d(THIS_FILE, "==> stopRing() called...");
            stopVibrator();
            stopRinger();
        }
    }

    /**
     * Waits at most 250 ms for the vibrator thread to finish, then drops the reference whether or
     * not it has exited.
     */
    private void stopVibrator() {
        if (vibratorThread != null) {
            vibratorThread.interrupt();
            try {
                vibratorThread.join(250);
            } catch (InterruptedException e) {
            }
            vibratorThread = null;
        }
    }

    private void stopRinger() {
        // Only sets the stop flag; the ringtone itself is stopped by the handler thread on its
        // next tick.
        ringerWorker.askStop();
    }

    public void updateRingerMode() {
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        synchronized (this) {
            int ringerMode = audioManager.getRingerMode();
            // Switching to silent stops both vibration and ringing and skips the rest.
            if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                stopRing();
                return;
            }
            int shouldVibrate = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
            // Unlike ring(), vibration starts here when the vibrate setting is ON or the mode is
            // vibrate, without a brand-specific branch.
            if (vibratorThread == null && ((shouldVibrate == AudioManager.VIBRATE_SETTING_ON)
                    || (ringerMode == AudioManager.RINGER_MODE_VIBRATE))) {
                vibratorThread = new VibratorThread();
                vibratorThread.start();

            }

            if (ringerMode == AudioManager.RINGER_MODE_VIBRATE || audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
                stopRinger();
            } else {
                ringerWorker.startRinging(audioManager);
            }

        }
    }

}
