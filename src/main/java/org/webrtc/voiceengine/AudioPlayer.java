/*
 * Plays one of two call-progress tones by loading raw audio bytes from the app's resources and
 * handing them to the shared UGoManager engine through pub_UGoPlayFile. A caller picks a tone code
 * and whether the work runs on a fresh thread or on the calling thread. Loaded byte arrays are
 * kept in static fields, so every AudioPlayer instance shares them and each resource is read from
 * disk at most once after a successful load.
 */
package org.webrtc.voiceengine;

import android.content.Context;
import android.media.AudioManager;

import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.utils.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;

public class AudioPlayer {
    /**
     * Created on the first getInstance call and returned unchanged afterwards, so the context
     * passed on later calls is ignored.
     */
    private static AudioPlayer audioPlayer;
    private static String TAG = "AudioPlayer";
    private AudioManager mAudioManager;

    public static AudioPlayer getInstance(Context context) {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(context);
        }
        return audioPlayer;
    }

    /**
     * Static caches filled on first use by play_connecting_tone and play_dialing_tone; they stay
     * null after a failed load, so the next request tries again.
     */
    private static byte[] connecting_tone = null;
    private static byte[] dialing_tone = null;

    public AudioPlayer(Context context) {
        this.mAudioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * When async is true, loading and playing run on a new thread and this returns at once.
     * When false, the caller blocks through the resource read and the engine call.
     */
    public void startPlayer(final Context context, final int tone, boolean async) {
        if (async) {
            // Each asynchronous request starts its own thread, so two quick calls can load and
            // submit tones concurrently.
            new Thread() {
                public void run() {
                    AudioPlayer.this.player(context, tone);
                }
            }.start();
            return;
        }
        player(context, tone);
    }

    public void startPlayer(final Context context, final int tone) {
        startPlayer(context, tone, true);
    }

    public void playerConnectMusic(final Context context) {
        // Passes tone code 97, which player maps to the dialing-tone bytes, and always runs
        // asynchronously.
        startPlayer(context, 97, true);
    }

    private void player(Context context, int tone) {
        UGoAPIParam.MediaFilePlayPara playPara = new UGoAPIParam.MediaFilePlayPara();
        // Only codes 97 and 98 produce audio; any other value returns before the engine is
        // touched, so nothing plays.
        switch (tone) {
            case 97:
                playPara.audioData = play_dialing_tone(context);
                playPara.iLoop = 1;
                break;
            case 98:
                playPara.audioData = play_connecting_tone(context);
                playPara.iLoop = 1;
                break;
            default:
                return;
        }
        // A null array means the resource could not be read, so the engine is never called with
        // empty data.
        if (playPara.audioData == null) {
            return;
        }
        playPara.iFileFormat = 1;
        playPara.iDirect = 0;
        playPara.mode = 1;
        // The engine is given the byte count separately from the array, taken from the loaded
        // length.
        playPara.data_size = playPara.audioData.length;
        int iRet = UGoManager.getInstance().pub_UGoPlayFile(playPara);
        Logger.error(TAG, "iRet:" + iRet);
        // Negative return values from the engine mean the play request failed; the result is
        // logged either way.
        if (iRet < 0) {
            Logger.error(TAG, "Can't get audio file to play alert for connecting!!! WWWWWW = " + iRet);
        }
    }

    private static byte[] convertStream2byteArrry(String filename, Context context) {
        try {
            // Reads from the APK assets folder by file name; an IOException, for example a missing
            // asset, yields null.
            InputStream dialing_tone_Stream = context.getResources().getAssets().open(filename);
            if (dialing_tone_Stream == null)
                return null;
            return convertStream2byteArrry(dialing_tone_Stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] convertStream2byteArrry(int id, Context context) {
        try {
            // Opens a raw resource by id; the broad catch also covers a not-found resource id,
            // which returns null instead of throwing.
            InputStream is = context.getResources().openRawResource(id);
            if (is == null) {
                return null;
            }
            return convertStream2byteArrry(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The buffer is sized from available() and read until it is full. Returns null if an
     * IOException occurs.
     */
    private static byte[] convertStream2byteArrry(InputStream inputStream) {
        if (inputStream == null)
            return null;
        byte[] mybyte;
        try {
            // The whole stream is read in one go into a buffer of the reported available size,
            // then the stream is closed.
            mybyte = new byte[inputStream.available()];
            new java.io.DataInputStream(inputStream).readFully(mybyte);
            inputStream.close();
            Logger.info(USDKCallClient.TAG_USDK, "mybyte.length = " + mybyte.length);
            return mybyte;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] play_dialing_tone(Context context) {
        // Looks up the raw resource named dialling_tone and caches the bytes, so later calls skip
        // the lookup and read.
        if (dialing_tone == null)
            dialing_tone = convertStream2byteArrry(ResourceUtils.getResourceId(context,
                    "dialling_tone", "raw"), context);
        return dialing_tone;
    }

    private static byte[] play_connecting_tone(Context context) {
        // Resolves the same raw resource name as play_dialing_tone but caches it in its own field.
        if (connecting_tone == null)
            connecting_tone = convertStream2byteArrry(ResourceUtils.getResourceId(context,
                    "dialling_tone", "raw"), context);
        return connecting_tone;
    }
}
