/*
 * Keeps one TCP long connection to an IM server and its heartbeat, through a single shared
 * instance. connect tries each "host:port" entry of the static address list in order. For each
 * entry it builds a fresh TcpConnection, attaches the exception listener and sends a client info
 * packet, stopping at the first success. startHeartbeatAlarm arms a one-shot wake-up alarm
 * pingInterval ahead, and sendHeartbeatIfNeeded either sends a heartbeat or restarts the
 * connection service when isConnected reports the link dead. A socket read timeout reported by the
 * listener shortens pingInterval and runs checkReconnect, while noHeartbeatCount lets one missed
 * heartbeat mark the link as down.
 */
package com.yx.network.tcp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.gl.softphone.UGoManager;
import com.yx.common.account.ConnectionServiceHelper;
import com.yx.common.account.ThreadPoolManager;
import com.yx.common.account.UserSession;
import com.yx.common.biz.TokenRefresher;
import com.yx.common.interfaces.USDKAppCallback;
import com.yx.common.interfaces.USDKCallBack;
import com.yx.login.LoginManager;
import com.yx.network.http.USDKCsAddressUtil;
import com.yx.network.interfaces.USDKOnTcpConnectionException;
import com.yx.network.tcp.packet.ClientInfoPacket;
import com.yx.receiver.USDKHeartBeatReceiver;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.utils.NetworkUtils;
import com.yx.ytx.call.utils.TimeUtil;

import java.util.ArrayList;

/**
 * Apart from the two in-progress flags, the fields are read and written without locks, so calls
 * from different threads share tcpConnection and pingInterval as they are.
 */
public class TcpManager {

    /**
     * Replaced on every connectTo and set to null by disconnect; while it is null the send methods
     * return -1 and isConnected returns false.
     */
    private TcpConnection tcpConnection = null;
    public static final String TAG = USDKCallClient.TAG_USDK;
    /**
     * Incremented each time startHeartbeatAlarm runs and used only in its log line.
     */
    public static long PING_COUNT = 0;
    public static long heartbeatTime = 0;
    /**
     * Milliseconds between heartbeat alarms, 180000 being three minutes. connectWith also derives
     * the socket timeout from it as 1.5 times this value.
     */
    private long pingInterval = 180000;
    /**
     * Amount stepPingInterval removes after each read timeout, for example 180000 to 150000 to
     * 120000.
     */
    private long intervalStep = 30000;
    /**
     * Floor checked before subtracting, so the interval stops shrinking once it reaches 120000. A
     * value set above it, such as 130000, still takes one more step and becomes 100000.
     */
    private long minPingInterval = 120000;
    /**
     * Zeroed by disconnect together with pongReceivedTime, so getPingLatency gives 0 right after a
     * disconnect.
     */
    public static long pingSentTime = 0;
    public static long pongReceivedTime = 0;
    /**
     * Static and final, so the list is shared by every caller and never replaced. connect and
     * hasCsAddress only read its size and entries.
     */
    public static final ArrayList<String> imServerAddresses = new ArrayList<String>();
    /**
     * Volatile so a read outside the lock in connect sees the latest value. It is set to true
     * under the instance lock and cleared on every exit from connect.
     */
    private volatile boolean connecting = false;
    /**
     * Guards reconnectAsync against overlapping runs and is accessed only through the synchronized
     * getter and setter.
     */
    private boolean reconnecting = false;
    /**
     * Reset on connect, disconnect and every connection exception, and raised from outside through
     * increaseNoHeartbeatCount. A count of 1 is enough for isConnected to drop the link.
     */
    private int noHeartbeatCount = 0;
    /**
     * Elapsed-realtime milliseconds at which the last armed heartbeat alarm fires, for example
     * 1000000 + 180000 = 1180000.
     */
    public static long nextAlarmTime = 0;
    /**
     * Static, so it stays false for the rest of the process once notifyConnectState has reported
     * the first connection.
     */
    private static boolean firstConnect = true;

    /**
     * The JVM creates INSTANCE when getInstance first touches this holder, and class
     * initialisation gives lazy, single creation without locking.
     */
    private static class InstanceHolder
    {
        private static final TcpManager INSTANCE = new TcpManager();
    }

    public static TcpManager getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns false and leaves the interval unchanged once pingInterval is at or below
     * minPingInterval.
     */
    private boolean stepPingInterval()
    {
        return reducePingInterval(intervalStep);
    }

    private boolean reducePingInterval(long value)
    {
        if (pingInterval <= minPingInterval)
        {
            return false;
        }
        pingInterval -= value;
        return true;
    }

    private TcpManager()
    {
    }

    /**
     * Returns false at once if another call is already connecting, if the network type is unknown
     * or if the list is empty. Otherwise it returns true only if some address connected.
     */
    public boolean connect(Context context)
    {
        boolean isConnecting;
        synchronized (this) {
            isConnecting = isConnecting();
            setConnecting(true);
        }
        Logger.info(TAG, "isConnecting=" + isConnecting);
        if (isConnecting)
            return false;
        boolean isConnected = false;
        try
        {
            // The connecting flag is checked and set under one lock before the try block, so a
            // second caller returns false at once. Every early return and the normal exit must
            // clear it, or later connect calls will stay refused.
            Logger.info(TAG, "start to connect tcp");
            int netWork = NetworkUtils.getNetworkType2(context);
            if (netWork == NetworkUtils.NETWORK_UNKNOWN) {
                Logger.info(TAG, "can't not connect tcp  NO_NETWORK netType=" + netWork);
                setConnecting(false);
                return false;
            }
            if (imServerAddresses == null) {
                Logger.info(TAG, "can't not connect tcp  imServerAddress=" + imServerAddresses);
                setConnecting(false);
                return false;
            }
            if (imServerAddresses.size() < 1) {
                Logger.info(TAG, "can't not connect tcp  imServerAddress.size()=" + imServerAddresses.size());
                setConnecting(false);
                return false;
            }
            int size = imServerAddresses.size();
            int i = 0;
            // With ["a:1", "b:2"], a failure on a:1 moves on to b:2, while a success sets
            // isConnected and breaks before b:2 is tried.
            while (i < size)
            {
                if (isConnected)
                    break;
                String address = imServerAddresses.get(i);
                isConnected = connectTo(context, address);
                Logger.info(TAG, "isConnected=" + isConnected);
                i += 1;
            }
        } catch (Exception e) {
            Logger.info(TAG, "can't not connect tcp  Exception=" + e.getMessage());
        }
        // Clearing the flag here lets the next connect or reconnect proceed.
        setConnecting(false);
        return isConnected;
    }

    /**
     * The address must be in "host:port" form. A non-numeric port, or an address with no colon,
     * returns false, so connect goes on to the next address.
     */
    private boolean connectTo(Context context, String imServerAddress) {

        String host = "";
        int port = 0;
        try {
            // Only the first two parts are used, so an entry such as "h:80:x" connects to h on
            // port 80.
            String[] strArray = imServerAddress.split(":");
            host = strArray[0];
            port = Integer.parseInt(strArray[1]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            Logger.error(TAG, "tcpConnection 异常  e = " + e.getLocalizedMessage());
            return false;
        }

        // Closes and drops the previous connection before creating a new one, so the field never
        // holds two live connections.
        resetConnection(context);
        tcpConnection = new TcpConnection();
        return connectWith(context, tcpConnection, host, port);

    }

    /**
     * Handles events from the current connection. It detaches itself from that connection before
     * acting, so a later reconnect attaches it afresh to the new one.
     */
    private USDKOnTcpConnectionException connectionExceptionListener = new USDKOnTcpConnectionException()
    {
        @Override
        public void onTcpConnectionException(
                ConnectionClosedException tcpConnectionException)
        {
            Logger.info(TAG, "收到长连接事件 tcpConnectionException="
                    + tcpConnectionException);
            resetNoHeartbeatCount();
            try
            {
                if (tcpConnection != null)
                    tcpConnection.clearConnectionListener();
                int code = tcpConnectionException.getCode();

                switch (code)
                {
                    // A deliberate close only logs and starts no reconnect.
                    case ConnectionClosedException.CODE_CLOSED:
                        Logger.info(TAG, "收到主动断开长连接事件 ");
                        break;
                    // Code 100 is logged as a socket read timeout. It shortens the heartbeat
                    // interval by one step and then checks for a reconnect on the thread that
                    // delivered the event.
                    case 100:
                        Logger.info(TAG, "收到读SOCKET超时事件 ");
                        stepPingInterval();
                        Context context = USDKCallClient.getInstance().getContext();
                        checkReconnect(context);
                        break;
                    // Any other code only logs the session and network state and does not
                    // reconnect from here.
                    default:
                        Context c = USDKCallClient.getInstance().getContext();
                        boolean isCan = isNetworkReady(c);
                        boolean isAvailble = NetworkUtils.isNetworkAvailable(c);
                        Logger.info(TAG,
                                "收到长连接非主动断开事件  isCan=" + isCan + "   isAvailble=" + isAvailble);
                }
            }
            catch (Exception e) {
                Logger.info(
                        TAG,
                        "收到长连接事件 出现异常 e="
                                + e.getLocalizedMessage());
            }
        }
    };

    /**
     * The listener and verify packet are applied only after connection.connect succeeds, and any
     * exception counts as a failure.
     */
    private boolean connectWith(Context context, TcpConnection connection, String host,int port)
    {
        boolean isConnected = false;
        // Read timeout of 1.5 times the ping interval, for example 180000 giving 270000 ms and
        // 120000 giving 180000 ms, so the timeout is longer than one heartbeat period.
        int timeout = (int) (1.5D * this.pingInterval);
        try {
            if (connection.connect(context, host, port,timeout)) {
                connection.setConnectionListener(connectionExceptionListener);
                resetNoHeartbeatCount();
                Logger.info(TAG, "tcp connect is Successful");
                sendVerifyPacket();
                isConnected = true;
            } else {
                Logger.info(TAG, "tcp connect is failed");
            }
        } catch (Exception e)
        {
            Logger.info(TAG,"tcp connect is Exception =" + e.getMessage());
        }
        return isConnected;
    }

    /**
     * Reports state 1 to UGoManager for the first connection in the process and 2 for every later
     * one. The context argument is not used.
     */
    public void notifyConnectState(Context context) {
        try {
            if (firstConnect) {
                Logger.info(TAG, "告诉组件第一次连上");
                UGoManager.getInstance().pub_UGoTcpUpdateState(1);
                firstConnect = false;
            } else {
                Logger.info(TAG, "已经重新连接上了");
                UGoManager.getInstance().pub_UGoTcpUpdateState(2);
            }
        } catch (Exception e) {
            Logger.error(TAG, "e="+e.getMessage());
        }
    }

    /**
     * Sends a broadcast whose extra is 0 to signal a disconnected state, and does nothing when the
     * context is null.
     */
    public void broadcastDisconnect(Context context) {
        Logger.info(TAG, "处理TCP断开逻辑 context=" + context);
        if (context == null){
            return;
        }
        try {
            Intent intent = new Intent("updataUgoConnectState");
            intent.putExtra("updataUgoConnectStateKey", 0);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.error(TAG, "e="+e.getMessage());
        }

    }


    /**
     * Despite its name it checks no network. It returns true only when the session has an ssid and
     * is configured.
     */
    public boolean isNetworkReady(Context context){
        boolean hasAccount = UserSession.getInstance().hasSsid(context);
        boolean hasPhone = UserSession.getInstance().isConfigured(context);
        if (!hasAccount || !hasPhone){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Runs on the cached thread pool. With known addresses it connects synchronously and clears
     * the flag. Otherwise the flag stays set until getCsAndConnectTcp calls back with success or
     * failure.
     */
    public void reconnectAsync(final Context context) {
        ThreadPoolManager.executeCached(new Runnable() {
            @Override
            public void run() {
                boolean isReconn = isReconnecting();
                Logger.info(TAG, "重连TCP isReconnecting=" + isReconn);
                Logger.info(TAG, "重连TCP Thread.currentThread().getName() =" + Thread.currentThread().getName());
                if (isReconn) {
                    return;
                }
                setReconnecting(true);
                // Drops the old connection first, so the link counts as down even if the later
                // attempt fails.
                resetConnection(context);
                if (hasCsAddress()){
                    connect(context);
                    setReconnecting(false);
                }else {

                    USDKCsAddressUtil.getCsAndConnectTcp(context, new USDKCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            Logger.info(TAG, "TcpReconnection onSuccess");
                            setReconnecting(false);
                        }

                        @Override
                        public void onFailed(Object msg) {
                            Logger.info(TAG, "TcpReconnection onFailed");
                            setReconnecting(false);
                        }
                    });
                }
            }
        });
    }


    /**
     * Only calls disconnect; the context is ignored.
     */
    public void resetConnection(Context context) {
        disconnect();
    }


    /**
     * The field is nulled and the count reset even if close throws, so callers can always treat
     * the link as gone afterwards.
     */
    public void disconnect(){
        pingSentTime = 0;
        pongReceivedTime = 0;
        if (tcpConnection != null) {
            try {
                tcpConnection.close();
                tcpConnection.clearConnectionListener();
            } catch (Exception e) {
                Logger.error(USDKCallClient.TAG_USDK, "disconnectedTCP Exception e=" + e.getLocalizedMessage());
            }
        }
        tcpConnection = null;
        resetNoHeartbeatCount();
    }

    /**
     * Alive means the socket reports alive and no heartbeat is outstanding. An exception from
     * isConnectionAlive counts as not alive.
     */
    public boolean isConnected()
    {
        boolean isConnection =false;
        if(tcpConnection != null){
            try {
                isConnection = tcpConnection.isConnectionAlive();
            } catch (Exception e){
                Logger.info(USDKCallClient.TAG_USDK, "长连接是否连接 e=" + e.getLocalizedMessage());
            }
        }else {
            return false;
        }
        if (!isConnection)return false;
        boolean isNoHeartRespon = isNoHeartbeatResponse();
        Logger.info(USDKCallClient.TAG_USDK, "长连接是否连接 isConnection=" + isConnection + " isNoHeartRespon = " + isNoHeartRespon);
        // This check also has a side effect: with an outstanding heartbeat it closes the
        // connection before returning false.
        if (isNoHeartRespon){
            disconnect();
            return false;
        }
        return isConnection;
    }

    /**
     * Returns 1 once the packet is handed to the connection and -1 when there is none. Unlike
     * sendPacket, it does not catch exceptions from send.
     */
    public int sendVerifyPacket()
    {
        ClientInfoPacket clientInfoBean = new ClientInfoPacket();
        if(null != tcpConnection){
            Logger.info(TAG, "sendVerPack");
            tcpConnection.send(clientInfoBean);
            return 1;
        }else {
            return -1;
        }
    }

    public int sendHeartbeat()
    {
        Logger.info(USDKCallClient.TAG_USDK, "send--heart--beat----");
        USDKYxMessage usdkYxMessage = new USDKYxMessage();
        // Type 2 marks this message as a heartbeat.
        usdkYxMessage.packType = 2;
        if(tcpConnection != null){
            tcpConnection.send(usdkYxMessage);
            return 1;
        }else {
            return -1;
        }
    }

    /**
     * Returns 1 on handoff and -1 when there is no connection or send throws, so callers never see
     * an exception.
     */
    public int sendPacket(USDKYxMessage packet) {

        try {
            if(tcpConnection != null){
                tcpConnection.send(packet);
                Logger.info(TAG, "sendPacket packType=" + packet.packType);
                return 1;
            }else {
                Logger.info(TAG, "sendPacket tcpConnection=" + tcpConnection);
                return -1;
            }
        } catch (Exception e) {
            Logger.error(TAG, "sendPacket e="+e.getMessage());
            return -1;
        }
    }

    /**
     * The alarm is one-shot and must be re-armed every cycle. Request code HEARTBEAT_ID with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent, so arming again replaces the pending alarm
     * rather than adding a second one. ELAPSED_REALTIME_WAKEUP fires even in deep sleep and
     * ignores wall-clock changes.
     */
    public void startHeartbeatAlarm(Context context) {

        try {
            PING_COUNT +=1;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            String timeStr = TimeUtil.formatTime(elapsedRealtime);
            String msg = "startHeartBeatAlarm  PING_COUNT=" + PING_COUNT
                    + "  pingTimer=" + pingInterval + "  elapsedRealtime = " + timeStr;
            Logger.info(TAG, msg);
            PendingIntent pi = PendingIntent.getBroadcast(context, USDKCallClient.HEARTBEAT_ID,
                    new Intent(context, USDKHeartBeatReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // Reads the clock again rather than reusing elapsedRealtime, so the alarm time counts
            // from just before it is set.
            nextAlarmTime = SystemClock.elapsedRealtime() + pingInterval;
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextAlarmTime, pi);
        }catch (Exception e){
            Logger.error(TAG, "开启心跳出现异常 e="+e.getLocalizedMessage());
        }

    }

    /**
     * Pong time minus ping time in milliseconds, for example 5300 - 5000 = 300. The result is 0
     * when both are zero.
     */
    public long getPingLatency()
    {
        return pongReceivedTime - pingSentTime;
    }

    /**
     * Does nothing without a configured session and ssid, or when the network type is unknown.
     * isConnected may close a link that has an outstanding heartbeat, after which the connection
     * service is restarted instead of reconnecting here.
     */
    public void sendHeartbeatIfNeeded(Context context) {
        boolean isNeed2SendPing = isNeedSendPing(context);
        Logger.info(TAG, "send heart beat isNeed2SendPing=" + isNeed2SendPing);
        if (isNeed2SendPing) {
            int netWork = NetworkUtils.getNetworkType2(context);
            Logger.info(TAG, "send heart beat netWork=" + netWork);
            if (netWork != NetworkUtils.NETWORK_UNKNOWN) {
                boolean isConnection = TcpManager.getInstance().isConnected();
                Logger.info(TAG, "send heart beat isConnection=" + isConnection);
                if (isConnection)
                    sendHeartbeat();
                else {
                    ConnectionServiceHelper.restartConnectionService(context);
                }
            }
        }
    }

    /**
     * The same two session checks as isNetworkReady, in the opposite order.
     */
    private boolean isNeedSendPing(Context context) {
        boolean hasInit = UserSession.getInstance().isConfigured(context);
        if (!hasInit)
            return false;
        boolean hasToken = UserSession.getInstance().hasSsid(context);
        if (!hasToken)
            return false;
        return true;
    }

    /**
     * Unsynchronized read that relies on the field being volatile.
     */
    private boolean isConnecting() {
        return connecting;
    }

    private void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    private synchronized boolean isReconnecting() {
        return reconnecting;
    }

    private synchronized void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    /**
     * Returns early when the session is unconfigured, has no ssid or is already connected.
     * Otherwise it connects synchronously on the caller's thread, or fetches addresses first with
     * callbacks that only log.
     */
    public void checkReconnect(Context context) {
        Logger.info(TAG, "检查-是否需要重连");

        try {
            boolean hasInit = UserSession.getInstance().isConfigured(context);
            if (!hasInit) {
                Logger.info(TAG, "hasInit="+hasInit);
                return;
            }

            boolean hasToken = UserSession.getInstance().hasSsid(context);
            if (!hasToken) {
                Logger.info(TAG, "hasToken="+hasToken);
                return;
            }
            boolean isConnection = isConnected();
            Logger.info(TAG, "isConnected="+isConnection);
            if (isConnection) return;
            boolean hasCsAddr = hasCsAddress();
            Logger.info(TAG, "hasCSAddr="+hasCsAddr);
            if (hasCsAddr) {
                boolean tcpConnection = connect(context);
                Logger.info(TAG, "检查重连tcpConnection="+tcpConnection);
            }else {
                USDKCsAddressUtil.getCsAndConnectTcp(context, new USDKCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        Logger.info(USDKCallClient.TAG_USDK, "检查重连成功");

                    }

                    @Override
                    public void onFailed(Object msg) {
                        Logger.info(USDKCallClient.TAG_USDK, "检查重连失败");

                    }
                });

            }
        } catch (Exception e) {
            Logger.info(TAG,"重连check2Reconnect 异常"+e.getLocalizedMessage());
        }
    }

    /**
     * The null test never fails because the list is final and initialised, so this is a size
     * check.
     */
    private boolean hasCsAddress() {
        if (imServerAddresses != null
                && imServerAddresses.size() > 0) {
            return true;
        }
        return false;
    }

    private void updateToken(Context context) {
        Logger.info("updataToken");
        TokenRefresher.refreshToken(context);
    }


    /**
     * Always drops the connection and marks login as failed first. In demo mode it hands renewal
     * to the app callback if one is set, or else refreshes the token itself. In other modes it
     * starts the connection service with the re-request action when checkLogin says a login is
     * needed.
     */
    public void onAuthExpired(Context context, int code) {
        Logger.info(USDKCallClient.TAG_USDK, "ac验证过期，需要重新获取ssid");
        getInstance().resetConnection(context);
        UserSession.getInstance().onLoginFailed("ac code=" + code);
        if (UserSession.getInstance().getMode() == UserSession.MODE_DEMO) {
            try {
                USDKAppCallback cb = UserSession.getInstance().getAppCallback();
                if (cb != null) {
                    Logger.info(USDKCallClient.TAG_USDK, "回调tokenOverdue， 重新更新ssid");
                    cb.tokenOverdue(context);
                } else {
                    updateToken(context);
                }
            } catch (Exception e) {
                Logger.info(USDKCallClient.TAG_USDK, "回调tokenOverdue， e=" + e.getMessage());
                e.printStackTrace();
            }
        } else {
            String ssid = UserSession.getInstance().getSsid(context);
            String callerPhone = UserSession.getInstance().getCallerPhone(context);
            String appKey = UserSession.getInstance().getAppKey(context);
            String appId = UserSession.getInstance().getAppId(context);
            boolean needLogin = LoginManager.getInstance().checkLogin(context, appKey, callerPhone, appId, ssid);

            if (needLogin) {
                Intent intent = new Intent();
                intent.setAction("action.com.yx.callsdk.connectservice");
                intent.putExtra("RECONNECT_ACTION_KEY", "action.com.yx.connection.rerequest");
                // Limiting the intent to this app's package makes it explicit enough for
                // startService, which rejects implicit service intents on current Android.
                intent.setPackage(context.getPackageName());
                context.startService(intent);
            }
        }
    }

    public void resetNoHeartbeatCount() {
        this.noHeartbeatCount = 0;
    }

    public void increaseNoHeartbeatCount() {
        this.noHeartbeatCount += 1;
    }

    /**
     * Any single unanswered heartbeat counts, so the first missing response already returns true.
     */
    public boolean isNoHeartbeatResponse() {
        if (this.noHeartbeatCount >= 1)
        {
            return true;
        }
        return false;
    }


    public long getPingInterval() {
        return pingInterval;
    }

    /**
     * No clamping, so the value may be set below minPingInterval and the next alarm and connection
     * timeout use it as given.
     */
    public void setPingInterval(long pingInterval) {
        this.pingInterval = pingInterval;
    }



    /**
     * Returns the socket's toString, or an empty string when there is no connection or reading the
     * socket fails.
     */
    public String getConnectionInfo() {

        String info = "";

        if (tcpConnection == null) {
            return info;
        }

        try {
            info = tcpConnection.getSocket().toString();
        } catch (Exception e){
            e.printStackTrace();
        }

        return info;
    }

}
