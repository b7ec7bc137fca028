/*
 * Callback that the call views invoke from their button click handlers.
 */
package com.yx.widget;

public interface InCallUICallBack {
    public void answer();

    public void hangup();

    public void mute(boolean isMute);

    public void speaker(boolean isSpeaker);

}
