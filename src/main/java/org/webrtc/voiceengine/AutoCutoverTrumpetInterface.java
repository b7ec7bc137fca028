package org.webrtc.voiceengine;

/**
 * Told by the proximity sensor whether the phone is held near the ear (earpiece) or away (speaker).
 */
public interface AutoCutoverTrumpetInterface {
	void autoCutoverTrumpet(boolean near);
}
