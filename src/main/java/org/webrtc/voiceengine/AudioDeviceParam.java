package org.webrtc.voiceengine;

/**
 * The audio device settings handed to the engine: from the saved preferences, the asset
 * audiodeviceparam.txt or the server (AudioDeviceUtil).
 */
public class AudioDeviceParam {

	public static class AudioDevConfig {
		public int recordsource;
		public int recordchannel;
		public int recordsamplerate;
		/**
		 * Stream type defaults to 1. All other fields are 0 until settings load.
		 */
		public int playstreamtype = 1;
		public int playchannel;
		public int playsamplerate;
		public int speakermode;
		public int earpiecemode;
		public int callmode;
	}

	/**
	 * One shared mutable config. getAudioDevCfg hands out this very object, so writes through it
	 * are seen everywhere.
	 */
	public static AudioDevConfig stADevCfg = new AudioDevConfig();

	private static final AudioDeviceParam INSTANCE = new AudioDeviceParam();

	public static AudioDeviceParam getInstance() {
		return INSTANCE;
	}

	public int getPlayStreamType() {
		return stADevCfg.playstreamtype;
	}

	public AudioDevConfig getAudioDevCfg() {
		return stADevCfg;
	}
}
