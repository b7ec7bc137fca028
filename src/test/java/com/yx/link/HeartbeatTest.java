/*
 * Checks that a signed-in client sends a ping both when its alarms fire and when the server asks
 * for a heartbeat, and that the pong comes back. Each wait compares the ping count against a count
 * read just before.
 */
package com.yx.link;

import static org.junit.Assert.assertTrue;

import com.yx.support.SignedInCase;
import com.yx.test.USDKTest;

import org.junit.Test;

public class HeartbeatTest extends SignedInCase {

    @Test
    public void heartbeatAlarmAndServerRequestSendPings() throws Exception {
        // Taken before the alarms fire, so the wait counts only pings the alarm adds.
        int before = s.signalling.pings(PHONE);
        s.host.fireAlarms();
        s.host.await("an alarm ping", () -> s.signalling.pings(PHONE) > before);
        // A fresh baseline, so the server-requested ping is counted apart from the alarm's.
        int afterAlarm = s.signalling.pings(PHONE);
        s.signalling.requestHeartbeat(PHONE);
        s.host.await("an op-8 ping", () -> s.signalling.pings(PHONE) > afterAlarm);
        s.host.await("its pong", () -> com.yx.network.tcp.TcpManager.pongReceivedTime >= com.yx.network.tcp.TcpManager.pingSentTime);
        assertTrue(USDKTest.isConnection());
    }
}
