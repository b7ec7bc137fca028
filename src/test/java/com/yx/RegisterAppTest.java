package com.yx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.yx.api.USDKCommonManager;
import com.yx.common.account.UserSession;
import com.yx.common.net.usdk.UsdkHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterAppTest {

    @Test
    public void registerAppConfiguresTheSession() {
        Context context = RuntimeEnvironment.getApplication();
        UsdkHttp.saveHost(context, "http://127.0.0.1:1/");
        USDKCommonManager.registerApp(context, "key-1", "app-1");
        assertTrue(UserSession.getInstance().isConfigured(context));
        assertEquals("app-1", UserSession.getInstance().getAppId(context));
    }

    @Test(expected = IllegalArgumentException.class)
    public void registerAppRefusesNullContext() {
        USDKCommonManager.registerApp(null, "key-1", "app-1");
    }
}
