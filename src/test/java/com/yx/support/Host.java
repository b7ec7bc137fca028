package com.yx.support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.yx.api.USDKCommonManager;
import com.yx.common.net.usdk.UsdkHttp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host app's part under Robolectric: register, grant, start what Android would start, pump the looper. */
public class Host {

    public final Application app = RuntimeEnvironment.getApplication();

    /** Grants what a user grants and registers the SDK against the given backend host. */
    public Host register(String backendHost, String appKey, String appId) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        UsdkHttp.saveHost(app, backendHost);
        USDKCommonManager.registerApp(app, appKey, appId);
        idle();
        return this;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches, as Android would, the next activity the SDK asked to start. */
    public <T extends Activity> T launchStarted(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("not started: " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
