/*
 * Keeps one process-wide manager that takes Android audio focus for calls, ringing and voice
 * messages, picks the output route, and listens for headset plug and becoming-noisy broadcasts.
 * audioDeviceOccupy maps a use to a stream type, requests focus, stores the stream and use, and
 * then sets up routing. audioDeviceResume gives focus back and turns off Bluetooth SCO if that was
 * the last route. The focus listener, the volume methods and the routing code all read the shared
 * fields audioDeviceOccupid, currentStreamType, currentOccupidfor and currentAudioRouting.
 * startRing and stopRing wrap this focus pair around the ringer, and unregisterAudioBroadcast
 * detaches the receiver that the constructor registers.
 */
package org.webrtc.voiceengine;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.gl.softphone.UGoManager;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.ugo.USDKUGOServiceImpl;

@TargetApi(11)
public final class AudioDeviceManager extends BroadcastReceiver{
	private static final String TAG = "AudioDeviceManager";

	/*******************************************************************************************
	 * ************************ singleton
	 ********************************************/

	private static AudioDeviceManager mAudioDeviceManager;

	/**
	 * Synchronized so racing first calls build a single instance; the first call needs
	 * USDKCallClient to already hold a context, since the constructor reads it and registers a
	 * receiver on it.
	 */
	public static synchronized AudioDeviceManager getInstance() {
		if (null == mAudioDeviceManager)
			mAudioDeviceManager = new AudioDeviceManager();

		return mAudioDeviceManager;
	}

	/*******************************************************************************************
	 * ************************ parameters of current ring
	 ******************************************
	 */
	private AudioManager mAudioManager = null;
	/**
	 * True only between a granted focus request and the matching abandon; the volume methods and
	 * the focus-loss handler both check it.
	 */
	private boolean audioDeviceOccupid = false;
	private AudioRinger ringer = null;
	private Context mContext = null;
	private int currentStreamType = AudioManager.STREAM_MUSIC; // default media
	/**
	 * Is -1 until focus is first granted, then holds the USE_FOR_* value whose focus is held; the
	 * loss handler reuses it to ask again.
	 */
	private int currentOccupidfor;
	/**
	 * One of the ROUTE_TO_* values, or -1 before any routing; it is not reset when focus is
	 * released, so audioDeviceResume sees the last route chosen.
	 */
	private int currentAudioRouting;
	public static final int USE_FOR_CALL = 0;
	public static final int USE_FOR_RING = 1;
	public static final int USE_FOR_VOICE_MSG = 2;
	
	public static final int ROUTE_TO_EARPIECE = 0;
	public static final int ROUTE_TO_SPEAKER = 1;
	public static final int ROUTE_TO_WIRED_HEADSET = 2;
	public static final int ROUTE_TO_BT_HEADSET = 3;
	/**
	 * Lets unregisterAudioBroadcast run its unregister only once.
	 */
	private boolean isRegisterBroastcast = false;
	
	/*******************************************************************************************
	 * ************************ lifecycle
	 ********************************************/

	private AudioDeviceManager() {
		// The context must be fetched first, because the ringer, the audio manager lookup and the
		// receiver registration all use it.
		mContext = USDKCallClient.getInstance().getContext();
		ringer = new AudioRinger(mContext);
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		AudioBluetooth.getInstance().initBluetooth();

		IntentFilter intentFilter = new IntentFilter(
				AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		mContext.registerReceiver(this, intentFilter);
		isRegisterBroastcast = true;
		currentOccupidfor = -1;
		currentAudioRouting = -1;
	}

	public void init() {
	}
	
	/*******************************************************************************************
	 * ************************ AudioFocus
	 ********************************************/

	private AudioManager.OnAudioFocusChangeListener mFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			// Gain and transient losses are only logged; playback is neither paused nor ducked
			// here.
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				Log.d(TAG, "Focus aquaired");
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				Log.d(TAG, "Focus Loss AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				Log.d(TAG, "Focus Loss AUDIOFOCUS_LOSS_TRANSIENT");
				break;

			case AudioManager.AUDIOFOCUS_LOSS:
				Log.d(TAG, "Focus Loss AUDIOFOCUS_LOSS");
				// request the focus again for the current stream
				if (audioDeviceOccupid) {
					// The flag is cleared first so audioDeviceOccupy takes its request path; with
					// the flag still true and the same stream, the call would do nothing.
					audioDeviceOccupid = false;
					audioDeviceOccupy(currentOccupidfor);
				}
				break;
			}
		}
	};

		/*******************************************************************************************
	 * ************************ ring and audio file
	 ********************************************/
	/*****************************
	 * interface for call client
	 *****************************************/
	public void audioDeviceOccupy(int occupidFor) {
		// Defaults are the music stream and a transient gain; an unknown occupidFor keeps
		// STREAM_MUSIC.
		int streamType = AudioManager.STREAM_MUSIC;
		int duration = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;

		switch (occupidFor) {
		case USE_FOR_CALL:
			// Calls use the configured stream, e.g. playstreamtype 1 gives STREAM_VOICE_CALL.
			streamType = getConfigedStreamType();
			break;
		case USE_FOR_RING:
			streamType = AudioManager.STREAM_RING;
			break;
		case USE_FOR_VOICE_MSG:
			streamType = AudioManager.STREAM_VOICE_CALL;
			break;
		default:
			break;
		}

		// On grant, the stream and use are stored and routing follows; on refusal nothing is
		// stored and the flag stays false.
		if (false == audioDeviceOccupid) {
			int audioFocusResult = mAudioManager.requestAudioFocus(
					mFocusChangeListener, streamType, duration);
			if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioFocusResult) {
				Log.d(TAG, "Focus Occupy " + Integer.toString(streamType));
				audioDeviceOccupid = true;
				currentStreamType = streamType;
				currentOccupidfor = occupidFor;
				setupAudioRouting(occupidFor);
			} else {
				Log.d(TAG,
						"Focus request " + Integer.toString(streamType)
								+ " error");
			}
		} else if (currentStreamType != streamType) {
			Log.d(TAG,
					"Focus change " + Integer.toString(currentStreamType)
							+ " to " + Integer.toString(streamType));
			// While focus is held for another stream it is released and asked for again.
			audioDeviceResume();
			// After the release the flag is false, so this call goes straight to the request
			// branch and does not recurse again. Asking for the same stream while focus is held
			// does nothing, even for another use; e.g. with playstreamtype 1, a call after a voice
			// message keeps currentOccupidfor at USE_FOR_VOICE_MSG.
			audioDeviceOccupy(occupidFor);
		}
	}

	/**
	 * Does nothing unless focus is held; despite its name it releases focus.
	 */
	public void audioDeviceResume() {
		if (true == audioDeviceOccupid) {
			Log.d(TAG, "Focus release " + Integer.toString(currentStreamType));
			mAudioManager.abandonAudioFocus(mFocusChangeListener);
			audioDeviceOccupid = false;
			// SCO is turned off only when the last route was Bluetooth; the other routes need no
			// teardown here.
			if (ROUTE_TO_BT_HEADSET == currentAudioRouting) {
				AudioBluetooth.getInstance().disableBluetoothSCO();
			}
		}
	}

	/**
	 * Focus on STREAM_RING is taken before playback, and the ringer starts only if it is not
	 * already ringing, so repeated calls do not restart it. With isRing false nothing happens.
	 */
	public void startRing(boolean isRing) {
		if (isRing) {
			audioDeviceOccupy(USE_FOR_RING);
			if (null != ringer && false == ringer.isRinging()) {
				ringer.ring(null, null, true, true);
			}
		}
	}

	/**
	 * Focus is always released, but the ringer stops only when isEndCall is true, so a false
	 * argument frees focus while the ring keeps playing.
	 */
	public void stopRing(boolean isEndCall) {
		audioDeviceResume();
		if (isEndCall && null != ringer && ringer.isRinging()) {
			ringer.stopRing();
		}
	}

	/*****************************
	 * interface for outside client
	 *****************************************/

	public void startPlayAudioFile() {
	}

	public void stopPlayAudioFile() {
	}

	/*******************************************************************************************
	 * ************************ volume control
	 ********************************************/

	
	public void raiseUpVolumeScaled() {
		// Volume keys act only while focus is held, and they change the stream that got focus,
		// e.g. STREAM_RING while ringing; FLAG_SHOW_UI shows the system volume panel.
		if (audioDeviceOccupid && mAudioManager != null) {
			mAudioManager.adjustStreamVolume(currentStreamType,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			Log.d(TAG, "Volume +");
		}
	}

	
	/**
	 * Same as raiseUpVolumeScaled, but with ADJUST_LOWER.
	 */
	public void turnDownVolumeScaled() {
		if (audioDeviceOccupid && mAudioManager != null) {
			mAudioManager.adjustStreamVolume(currentStreamType,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			Log.d(TAG, "Volume -");
		}
	}

	// ************************** PRIVATE
	// **************************************************************************/

	/**
	 * get the configuration form AudioDeviceParam
	 */
	private int getConfigedStreamType() {
		// Configured 0 maps to STREAM_SYSTEM and 1 to STREAM_VOICE_CALL; any other value is
		// returned unchanged and used as a raw stream constant.
		int playStreamType = AudioDeviceParam.getInstance()
				.getPlayStreamType();
		switch (playStreamType) {
		case 0:
			playStreamType = AudioManager.STREAM_SYSTEM;
			break;
		case 1:
			playStreamType = AudioManager.STREAM_VOICE_CALL;
			break;
		}
		return playStreamType;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
			// The plug broadcast gives 0 for unplugged and 1 for plugged in its state extra, and
			// -1 stands for an absent extra. Each known state is passed on as a UI event; routing
			// is not changed here.
			int state = intent.getIntExtra("state", -1);
			switch (state) {
			case 0:
				Logger.debug(USDKUGOServiceImpl.TAG,"耳机已拔出");
				USDKUGOServiceImpl.getInstance().distributeUiEvent(USDKUGOServiceImpl.EVENT_HEADSET_PLUG_OUT, null);
				Log.d(TAG, "Headset is unplugged");
				break;
			case 1:
				Logger.debug(USDKUGOServiceImpl.TAG,"耳机已插入");
				USDKUGOServiceImpl.getInstance().distributeUiEvent(USDKUGOServiceImpl.EVENT_HEADSET_PLUG_IN, null);
				Log.d(TAG, "Headset is plugged, shut down louadspeak if need");
				break;
			default:
				Log.d(TAG, "I have no idea what the headset state is");
			}
		}
		// Becoming noisy is only logged; the stream is neither paused nor rerouted.
		if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)){
			Log.d(TAG, "BecomeNoisy Happen");
		}
		
	}
	/**
	 * Only calls and voice messages are routed, always without forcing the speaker, so ringing
	 * keeps whatever route the system already has.
	 */
	public void setupAudioRouting(int audioUsage) {
		switch (audioUsage) {
		case USE_FOR_CALL:
		case USE_FOR_VOICE_MSG:
			updateAudioRoutingPolicy(false);
			break;
		}
	}
	
	/**
	 * 查询外设是否是蓝牙可用的设备
	 * @return
	 */
	public Boolean isBluetoothHeadsetOn() {
		// Both must hold: a connected device usable for SCO, and one that AudioBluetooth accepts
		// as compatible.
		return AudioBluetooth.getInstance().isConnectedAndAvalibleForSCO()
				&& AudioBluetooth.getInstance().isCurrentDeviceCompatible();
	}
	/**
	 * 如果蓝牙可用，将声音输出切换至蓝牙耳机
	 * @return success or not
	 */
	public Boolean tryRouteAudioToBluetoothHeadset(){
		return AudioBluetooth.getInstance().routeAudioToBluetooth();
	}
	
	/**
	 * Decide the route of the audio path.
	 */
	public void updateAudioRoutingPolicy(Boolean forceSpeakerOn) {
		Logger.info(USDKCallClient.TAG_USDK, "设置外放 forceSpeakerOn =" + forceSpeakerOn);
		boolean isSpeakerphoneOn = mAudioManager.isSpeakerphoneOn();
		// Forced speaker: an active SCO link is stopped first, then speaker mode is set through
		// UGoManager. If the speaker is already on nothing changes, including currentAudioRouting.
		if (forceSpeakerOn) {
			if (!isSpeakerphoneOn) {
				if (mAudioManager.isBluetoothScoOn()) {
					mAudioManager.stopBluetoothSco();
					mAudioManager.setBluetoothScoOn(false);
					Log.d(TAG, "stop Bluetooth sco for speakerOn");
				}
				UGoManager.getInstance().setUGoSetSpeakerHandfree(true); /*do this by ugo sdk*/
				currentAudioRouting = AudioDeviceManager.ROUTE_TO_SPEAKER;
				Log.d(TAG, "update_routing: to speaker");
			}
		} else {
			// Not forced: the speaker is switched off, then the first available route wins in the
			// order wired headset, Bluetooth headset, earpiece. E.g. with wired and Bluetooth both
			// connected, the result is ROUTE_TO_WIRED_HEADSET.
			if(isSpeakerphoneOn) {
				UGoManager.getInstance().setUGoSetSpeakerHandfree(false);
			}
			if (mAudioManager.isWiredHeadsetOn()) {
				currentAudioRouting = AudioDeviceManager.ROUTE_TO_WIRED_HEADSET;
				Log.d(TAG, "update_routing: to wired headset");
			} else if (AudioDeviceManager.getInstance()
					.isBluetoothHeadsetOn()) {
				Boolean isBtHeadsetOn = AudioDeviceManager.getInstance() 
						.tryRouteAudioToBluetoothHeadset();
				// A Bluetooth device that is present but fails to take the audio falls back to the
				// earpiece.
				if (isBtHeadsetOn) {
					if(isSpeakerphoneOn) {
						UGoManager.getInstance().setUGoSetSpeakerHandfree(false);	/*do this by ugo sdk*/
					}
					currentAudioRouting = AudioDeviceManager.ROUTE_TO_BT_HEADSET;
					Log.d(TAG,
							"update_routing: to bluetooth headset"
									+ String.valueOf(mAudioManager.getMode()));
				}else{
					currentAudioRouting = AudioDeviceManager.ROUTE_TO_EARPIECE;
					Log.d(TAG, "update_routing: to earpiece");
				}
			} else {
				currentAudioRouting = AudioDeviceManager.ROUTE_TO_EARPIECE;
				Log.d(TAG, "update_routing: to earpiece");
			}
		}
	}
	
	/**
	 * After this the singleton stays alive but no longer gets headset events, and nothing
	 * registers it again.
	 */
	public void unregisterAudioBroadcast() {
		if (isRegisterBroastcast) {
			isRegisterBroastcast = false;
			mContext.unregisterReceiver(this);
		}
	}

}
