/*
 * Turns the answer, hang-up and reject actions into UI events on the UGO service singleton. Every
 * broadcast first cancels the in-call notification; then an action matching one of the three
 * constants maps to its event. Any other action only cancels the notification.
 */
package com.yx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yx.notification.CallNotifier;
import com.yx.ytx.call.ugo.USDKUGOServiceImpl;

public class USDKCommonNotificationReceiver extends BroadcastReceiver {
    public static String ANSWER_CALL="com.yx.common.callsdk.answer_call";
    public static String HANGUP_CALL="com.yx.common.callsdk.hangup_call";
    public static String REJECT_CALL="com.yx.common.callsdk.reject_call";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action=intent.getAction();
        CallNotifier.getInstance().cancelIncallNotification();
        // action.equals needs a non-null action, so senders must set one on the intent.
        if(action.equals(ANSWER_CALL)){
            USDKUGOServiceImpl.getInstance().handleUiEvent(USDKUGOServiceImpl.ACTIVITY_ACTION_ANSWER);
        }else if(action.equals(HANGUP_CALL)){
            USDKUGOServiceImpl.getInstance().handleUiEvent(USDKUGOServiceImpl.ACTIVITY_ACTION_HANGUP);
        }else if(action.equals(REJECT_CALL)){
            USDKUGOServiceImpl.getInstance().handleUiEvent(USDKUGOServiceImpl.ACTIVITY_ACTION_REJECT);
        }
    }
}
