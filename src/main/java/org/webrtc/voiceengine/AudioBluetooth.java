/*
 * A singleton that sends call audio to a Bluetooth headset over SCO. initBluetooth must run first
 * to fetch the audio manager and the adapter; until then every check reports false and disabling
 * does nothing. routeAudioToBluetooth starts SCO only when the headset profile is connected and
 * the device supports SCO outside calls, and disableBluetoothSCO undoes it.
 */
package org.webrtc.voiceengine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

import com.yx.ytx.call.client.USDKCallClient;

/**
 * Routes call audio to a connected Bluetooth headset over SCO.
 */
public class AudioBluetooth {

	private static final AudioBluetooth INSTANCE = new AudioBluetooth();
	private BluetoothAdapter adapter;
	private AudioManager audioManager;

	public static AudioBluetooth getInstance() {
		return INSTANCE;
	}

	public void initBluetooth() {
		Context context = USDKCallClient.getInstance().getContext();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		try {
			// If the adapter can't be obtained it stays null, which later checks read as no
			// Bluetooth.
			adapter = BluetoothAdapter.getDefaultAdapter();
		} catch (Exception e) {
			adapter = null;
		}
	}

	public boolean isConnectedAndAvalibleForSCO() {
		try {
			return adapter != null && adapter.isEnabled()
					&& adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isCurrentDeviceCompatible() {
		return audioManager != null && audioManager.isBluetoothScoAvailableOffCall();
	}

	public boolean routeAudioToBluetooth() {
		if (!isConnectedAndAvalibleForSCO() || !isCurrentDeviceCompatible()) {
			return false;
		}
		// Starts the SCO link, then routes call audio to it.
		audioManager.startBluetoothSco();
		audioManager.setBluetoothScoOn(true);
		return true;
	}

	public void disableBluetoothSCO() {
		if (audioManager != null && audioManager.isBluetoothScoOn()) {
			audioManager.setBluetoothScoOn(false);
			audioManager.stopBluetoothSco();
		}
	}
}
