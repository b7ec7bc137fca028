package com.yx.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yx.support.SignedInCase;
import com.yx.test.USDKTest;
import com.yx.test.USDKTestReceiver;

import org.junit.Test;

public class DiagnosticsTest extends SignedInCase {

    @Test
    public void diagnosticsReadTheLinkAndSessionAndTheTestAlarmRearms() throws Exception {
        assertTrue(USDKTest.getCSConnectAddr().contains(String.valueOf(s.signalling.address().split(":")[1])));
        assertEquals(PHONE, USDKTest.getCallerPhone(s.host.app));
        assertEquals(ACCOUNT, USDKTest.getSPToken(s.host.app));
        assertTrue(USDKTest.getNetType(s.host.app) >= 0);
        USDKTest.startTestBrocast(s.host.app);
        long count = USDKTestReceiver.COUNT;
        s.host.fireAlarms();
        s.host.fireAlarms();
        assertEquals(count + 2, USDKTestReceiver.COUNT);
        USDKTest.closeTestBrocast(s.host.app);
        s.host.fireAlarms();
        assertEquals(count + 2, USDKTestReceiver.COUNT);
    }
}
