/*
 * Tests dialPhoneByDialback against a local backend. Each case signs in with a token, asks for a
 * call-back with a 120-second limit, and returns the first event the recorder gets. The cases
 * cover the request the server receives, a refused token, an empty callee and a stopped server.
 */
package com.yx.dial;

import static org.junit.Assert.assertEquals;

import com.yx.api.USDKCommonManager;
import com.yx.api.dial.USDKIDialParam;
import com.yx.support.DialRecorder;
import com.yx.support.Host;
import com.yx.support.StandIns;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DialbackTest {

    private BackendServer backend;
    private Host host;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer();
        host = new Host().register(backend.baseUrl(), "key-b", "app-b");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Signs in with a token the backend issued, as a host holding its own token does. */
    private void signInWith(String token) {
        USDKCommonManager.loginUxinSDK(host.app, token, "13500000091", null);
    }

    /**
     * The outcome arrives asynchronously, so the helper waits until one event is recorded and
     * returns only that first one.
     */
    private String dialback(String callee) throws Exception {
        DialRecorder calls = new DialRecorder();
        USDKIDialParam param = new USDKIDialParam();
        param.setCalledPhone(callee);
        param.setLimitTalkTime(120);
        USDKCommonManager.dialPhoneByDialback(host.app, param, calls);
        host.await("the call-back's outcome", () -> !calls.events.isEmpty());
        return calls.events.get(0);
    }

    private String issuedToken() throws Exception {
        // Registers this account and phone at the backend and returns the token the backend
        // issues, so the server accepts the later request.
        return StandIns.registerAt(backend, "accountid=acct-91&phone=13500000091");
    }

    @Test
    public void callbackRequestReachesTheServerWithTheCalledNumber() throws Exception {
        signInWith(issuedToken());
        assertEquals("onSuccess", dialback("13500000092"));
        JSONObject request = backend.callbackRequests().get(0);
        assertEquals("13500000092", request.getString("called"));
        // The talk-time limit set in dialback reaches the server as the string field mt, here
        // "120".
        assertEquals("120", request.getString("mt"));
    }

    @Test
    public void refusedCallbackCarriesTheServersMessage() throws Exception {
        signInWith("not-a-token");
        // The server's refusal text is passed through as the message, with code 901.
        assertEquals("onFail 901 token invalid, please sign in again", dialback("13500000092"));
    }

    @Test
    public void emptyCalleeFails() throws Exception {
        signInWith(issuedToken());
        // An empty callee is rejected with 102 and a fixed message.
        assertEquals("onFail 102 calledPhone is error", dialback(""));
    }

    @Test
    public void unreachableServerFails() throws Exception {
        signInWith(issuedToken());
        // Stopping the backend after sign-in makes the request itself fail.
        backend.stop();
        // Only the first ten characters are compared, exactly "onFail 900", because the rest of
        // the message is the error text.
        assertEquals("onFail 900", dialback("13500000092").substring(0, 10));
    }
}
