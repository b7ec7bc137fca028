package com.yx.support;

import com.yx.api.USDKCommonManager;
import com.yx.api.login.USDKLoginParam;
import com.yx.login.USDKIAppLoginCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.BackendServer;
import standin.SignallingServer;

/**
 * Both stand-ins on loopback, a registered host, and the sign-in results as they arrive. The SDK
 * keeps its process state in singletons bound to the first Application, while Robolectric makes a
 * new one for each test: a test class that signs in holds one test (surefire forks a JVM a class).
 */
public class StandIns {

    public final BackendServer backend;
    public final SignallingServer signalling;
    public final Host host;
    public final List<String> loginResults = new CopyOnWriteArrayList<>();

    public StandIns() throws Exception {
        this(backend -> {
        });
    }

    /** settings: changes to the backend's settings before the SDK registers (and syncs the brand info). */
    public StandIns(java.util.function.Consumer<BackendServer> settings) throws Exception {
        backend = new BackendServer();
        settings.accept(backend);
        signalling = new SignallingServer(backend);
        host = new Host().register(backend.baseUrl(), "test-key", "test-app");
    }

    /** Registers a user at the backend as that user's own app would (ams/reg with the query given); returns its token. */
    public static String registerAt(BackendServer backend, String query) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.baseUrl() + "ams/reg?" + query)
                .openConnection();
        return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("info")
                .getString("token");
    }

    public USDKIAppLoginCallback loginCallback() {
        return new USDKIAppLoginCallback() {
            @Override
            public void onSuccess(Object result) {
                loginResults.add("success " + result);
            }

            @Override
            public void onFailed(Object result) {
                loginResults.add("failed " + result);
            }
        };
    }

    /** Signs phone in through loginUxinSDK and waits for the TCP link's sign-in. */
    public StandIns signIn(String phone, String accountId) throws Exception {
        USDKLoginParam param = new USDKLoginParam();
        param.phone = phone;
        param.accountId = accountId;
        param.nickname = "user " + accountId;
        USDKCommonManager.loginUxinSDK(host.app, param, loginCallback());
        host.await("sign-in of " + phone, () -> signalling.isSignedIn(phone) && !loginResults.isEmpty());
        // every start of the connection service signs in anew: wait until the link settles
        for (int logins = -1; logins != signalling.logins(phone) || !signalling.isSignedIn(phone);) {
            logins = signalling.logins(phone);
            for (int i = 0; i < 15; i++) {
                host.pump();
                Thread.sleep(20);
            }
        }
        return this;
    }
}
