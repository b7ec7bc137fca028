/*
 * Holds static, process-wide state for a dial that waits on a TCP reconnect, and acts on the
 * result code of a TCP login reply. A caller stores the dial with setDialInfo and marks it with
 * setPendingDial(true). When onLoginResult later sees code 0, it resets the retry count, notifies
 * TcpManager and broadcasts the stored dial to this app so the dial can continue. Codes 3, 5, 6
 * and 7 reset the connection and reconnect up to a retry limit. Codes 11 and 12 go to auth-expiry
 * handling, and any other code marks the login failed.
 */
package com.yx.analytics.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yx.common.account.UserSession;
import com.yx.common.interfaces.USDKCallBack;
import com.yx.network.http.USDKCsAddressUtil;
import com.yx.network.tcp.PacketProcessor;
import com.yx.network.tcp.TcpManager;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.report.EventReporter;

public class DialState {

    /**
     * Counts relogin attempts made for codes 3/5/6/7. It is set back to 0 on login success and
     * when the limit is passed.
     */
    private static int retryCount = 0;
    //tcp断开重连 是否执行拨打
    private static boolean pendingDial = false;

    /**
     * A callType of -1 and empty strings mean no dial is stored; clearDialInfo restores exactly
     * these values.
     */
    private static int callType = -1;
    private static String callerUid  ="";
    private static String callerNo= "";
    private static String calledUid  ="";
    private static String calledNo= "";


    public static int getRetryCount() {
        return retryCount;
    }

    public static void setRetryCount(int retryCount) {
        DialState.retryCount = retryCount;
    }

    public static void setPendingDial(boolean pendingDial) {
        DialState.pendingDial = pendingDial;
    }

    /**
     * The stored values are only sent when a later successful login finds pendingDial true, so
     * this call is paired with setPendingDial(true).
     */
    public static void setDialInfo(int callType,String callerUid,String callerNo,String calledUid,String calledNo) {
        DialState.callType = callType;
        DialState.callerNo = callerNo;
        DialState.callerUid = callerUid;
        DialState.calledUid = calledUid;
        DialState.calledNo = calledNo;
    }

    public static void clearDialInfo() {
        DialState.callType = -1;
        DialState.callerNo = "";
        DialState.callerUid = "";
        DialState.calledUid = "";
        DialState.calledNo = "";
    }


    // 处理tcp登录返回结果
    public static void onLoginResult(Context context, PacketProcessor packet) {
        int code = packet.bodyModel.getResult();
        String message = packet.bodyModel.getMessage();
        switch (code) {
            case 0:
                EventReporter.getInstance().increment(context, "sdk_login_cs");
                EventReporter.getInstance().reportEvents(context);
                Logger.info(USDKCallClient.TAG_USDK,"Tcp 登陆成功");
                DialState.setRetryCount(0);
                TcpManager.getInstance().notifyConnectState(context);
                TcpManager.getInstance().sendHeartbeatIfNeeded(context);

                UserSession.getInstance().onLoginSuccess("ac code="+code);
                // 重连成功。如果存在等待拨打的号码,继续拨打流程
                if (pendingDial) {
                    Logger.info(USDKCallClient.TAG_USDK,"拨号发送继续拨打广播");
                    // The flag is cleared before broadcasting, so a later login success does not
                    // resend the same dial; the stored dial info itself is left in place.
                    DialState.setPendingDial(false);
                    Intent intent = new Intent("com.yx.dial.tcp.connected.to.dial");
                    // Restricting the intent to this app's own package keeps the dial data from
                    // reaching other apps' receivers.
                    intent.setPackage(context.getPackageName());
                    Bundle bundle = new Bundle();//发送广播通知继续拨打
                    bundle.putInt("USDK_DIAL_RECEIVER_BUNDLE_CALLTYPE_KEY", callType);
                    bundle.putString("USDK_DIAL_RECEIVER_BUNDLE_CALLERUID_KEY", callerUid);
                    bundle.putString("USDK_DIAL_RECEIVER_BUNDLE_CALLERNO_KEY", callerNo);
                    bundle.putString("USDK_DIAL_RECEIVER_BUNDLE_CALLEDUID_KEY", calledUid);
                    bundle.putString("USDK_DIAL_RECEIVER_BUNDLE_CALLEDNO_KEY", calledNo);
                    intent.putExtra("USDK_DIAL_RECEIVER_BUNDLE_KEY", bundle);
                    context.sendBroadcast(intent);
                }
                break;
            case 3:
            case 5:
            case 6:
            case 7:
                int count = DialState.getRetryCount();// tcp重登陆

                Logger.info(TcpManager.TAG,"重登录tcp code = " + code + " count=" + count);
                // The connection is reset on both branches below, including when the retry limit
                // has been passed.
                TcpManager.getInstance().resetConnection(context);

                // Starting from 0, failures at counts 0 to 3 each raise the count and reconnect,
                // which gives four reconnects; the next failure, at count 4, gives up and resets
                // the count.
                if (count > 3) {
                    Logger.error(TcpManager.TAG,"重登陆超过次数 code=" + code);
                    DialState.setRetryCount(0);
                    UserSession.getInstance().onLoginFailed("重登陆超过次数 code=" + code);
                } else {
                    count++;
                    DialState.setRetryCount(count);
                    // Both callbacks only log; a retried login reports its outcome through a later
                    // call to onLoginResult.
                    USDKCsAddressUtil.getCsAndConnectTcp(context, new USDKCallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            Logger.info(USDKCallClient.TAG_USDK,"overload onSuccess");
                        }

                        @Override
                        public void onFailed(Object error) {
                            Logger.info(USDKCallClient.TAG_USDK,"overload onFailed");
                        }
                    });
                }
                break;
            case 11:
            case 12:
                TcpManager.getInstance().onAuthExpired(context, code);
                break;
            default:
                Logger.error(TcpManager.TAG,"登录未知错误 code = " + code + " message=" + message);
                UserSession.getInstance().onLoginFailed("code=" + code +" message=" + message);
                break;
        }
    }


}
