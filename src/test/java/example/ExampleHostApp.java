package example;

import com.yx.api.USDKCommonManager;
import com.yx.api.login.USDKLoginParam;
import com.yx.login.USDKIAppLoginCallback;
import com.yx.support.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;
import standin.SignallingServer;

/**
 * The example host app (README's start command): starts the backend and signalling stand-ins on
 * loopback, registers the SDK and signs a user in, printing each callback as it arrives.
 * Values come from -Dexample.args="phone accountId nickname appKey appId"; defaults when absent.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostApp {

    @Test
    public void run() throws Exception {
        String[] defaults = {"13800138000", "demo-account", "Demo User", "demo-app-key", "demo-app"};
        String[] given = System.getProperty("example.args", "").trim().split("\\s+");
        String[] a = defaults.clone();
        for (int i = 0; i < given.length && i < a.length; i++) {
            if (!given[i].isEmpty()) {
                a[i] = given[i];
            }
        }
        BackendServer backend = new BackendServer();
        SignallingServer signalling = new SignallingServer(backend);
        System.out.println("backend stand-in at " + backend.baseUrl() + ", signalling stand-in at " + signalling.address());

        Host host = new Host().register(backend.baseUrl(), a[3], a[4]);
        System.out.println("registerApp(" + a[3] + ", " + a[4] + ") done, SDK " + USDKCommonManager.getUSDKVersion());

        USDKLoginParam param = new USDKLoginParam();
        param.phone = a[0];
        param.accountId = a[1];
        param.nickname = a[2];
        final String[] outcome = new String[1];
        boolean queued = USDKCommonManager.loginUxinSDK(host.app, param, new USDKIAppLoginCallback() {
            @Override
            public void onSuccess(Object result) {
                outcome[0] = "onSuccess: " + result;
                System.out.println(outcome[0]);
            }

            @Override
            public void onFailed(Object result) {
                outcome[0] = "onFailed: " + result;
                System.out.println(outcome[0]);
            }
        });
        System.out.println("loginUxinSDK(" + a[0] + ", " + a[1] + ", " + a[2] + ") queued: " + queued);
        host.await("the sign-in callback", () -> outcome[0] != null);
        System.out.println("isloginUxinSDK: " + USDKCommonManager.isloginUxinSDK() + ", signed in at the signalling stand-in: "
                + signalling.isSignedIn(a[0]));
        signalling.stop();
        backend.stop();
    }
}
