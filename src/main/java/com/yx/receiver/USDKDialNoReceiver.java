/*
 * Starts an outgoing call from a broadcast. It reads the call type, caller number and uid, and
 * callee number and uid from the bundle under USDK_DIAL_RECEIVER_BUNDLE_KEY and passes them
 * unchanged to USDKDialApi.outCall.
 */
package com.yx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.dial.USDKDialApi;
import com.yx.ytx.call.log.Logger;

/**
 * 拨号接收广播
 */
public class USDKDialNoReceiver extends BroadcastReceiver{


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle=intent.getBundleExtra("USDK_DIAL_RECEIVER_BUNDLE_KEY");
        Logger.error(USDKCallClient.TAG_USDK,"接受到广播启动拨号---bundle");
        // Without the bundle nothing is dialled. Missing keys inside it give callType 0 and null
        // strings, and these still reach outCall.
        if(bundle==null){
            return;
        }

        int callType=bundle.getInt("USDK_DIAL_RECEIVER_BUNDLE_CALLTYPE_KEY");
        String caller=bundle.getString("USDK_DIAL_RECEIVER_BUNDLE_CALLERNO_KEY");
        String callerUid=bundle.getString("USDK_DIAL_RECEIVER_BUNDLE_CALLERUID_KEY");
        String calledNo=bundle.getString("USDK_DIAL_RECEIVER_BUNDLE_CALLEDNO_KEY");
        String calledUid=bundle.getString("USDK_DIAL_RECEIVER_BUNDLE_CALLEDUID_KEY");

        Logger.error(USDKCallClient.TAG_USDK,"接受到广播启动拨号");
        Logger.error(USDKCallClient.TAG_USDK, "caller:" + caller + "---"+"calledNo:" + calledNo+"callType:" + callType);

        USDKDialApi.getInstance().outCall(context,callType,caller,callerUid,calledNo,calledUid);
    }
}
