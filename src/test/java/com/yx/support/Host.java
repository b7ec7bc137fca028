package com.yx.support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.yx.api.USDKCommonManager;
import com.yx.common.net.usdk.UsdkHttp;

import com.yx.service.USDKConnectionService;
import com.yx.service.USDKCoreService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.function.BooleanSupplier;

/** The host app's part under Robolectric: register, grant, start what Android would start, pump the looper. */
public class Host {

    public final Application app = RuntimeEnvironment.getApplication();

    /** Grants what a user grants and registers the SDK against the given backend host. */
    public Host register(String backendHost, String appKey, String appId) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Robolectric.setupContentProvider(standin.ContactsProviderStandIn.class, "com.android.contacts");
        UsdkHttp.saveHost(app, backendHost);
        USDKCommonManager.registerApp(app, appKey, appId);
        pump();
        return this;
    }

    /**
     * Created on the first start action and reused for later ones, as Android keeps one running
     * instance.
     */
    private USDKConnectionService connectionService;

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android's part: runs the services the SDK started (binding the core service) and the main looper. */
    public void pump() {
        idle();
        Intent started;
        // Drains every started service; intents other than the connection service's start action
        // are consumed and ignored.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (USDKConnectionService.ACTION_COM_YX_CALLSDK_START_ACTION.equals(started.getAction())) {
                if (connectionService == null) {
                    // The core service and its binder are registered before the connection service
                    // is created, so its bind finds them.
                    Intent bind = new Intent(USDKCoreService.START_ACTION).setPackage(app.getPackageName());
                    USDKCoreService core = Robolectric.buildService(USDKCoreService.class, bind).create().get();
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                            new android.content.ComponentName(app, USDKCoreService.class), core.onBind(bind));
                    connectionService = Robolectric.buildService(USDKConnectionService.class, started).create().get();
                }
                connectionService.onStartCommand(started, 0, 1);
            }
            idle();
        }
    }

    /** Fires every alarm the SDK set, as AlarmManager would when they fall due. */
    public void fireAlarms() throws Exception {
        android.app.AlarmManager manager = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            // Cancelled before it is sent, as an alarm that has fired no longer stands.
            manager.cancel(alarm.operation);
            alarm.operation.send();
        }
        idle();
    }

    /** Pumps until the condition holds; fails after the timeout. */
    public void await(String what, BooleanSupplier condition) throws InterruptedException {
        // A 15-second limit; each round sleeps 20 ms and advances the looper 20 ms, so about 750
        // rounds at most.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pump();
            Thread.sleep(20);
            // the main looper's clock keeps pace with the real one, so delayed posts fall due
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        // One more pump runs whatever the satisfying event queued.
        pump();
    }

    /** Launches, as Android would, the next activity the SDK asked to start. */
    public <T extends Activity> T launchStarted(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Started activities of other types are consumed, not left queued.
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("not started: " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
