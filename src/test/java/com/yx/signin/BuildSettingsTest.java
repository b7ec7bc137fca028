/*
 * Two checks that need no sign-in. The first covers the log switch, which hides and then shows
 * LogInfo output, along with the reported version and the build type set by PUBLIC. The second
 * checks that the permission diagnostic requests only permissions not yet granted.
 */
package com.yx.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yx.api.USDKCommonManager;
import com.yx.common.SdkBuild;
import com.yx.test.USDKTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BuildSettingsTest {

    @Test
    public void logSwitchVersionAndBuildType() {
        USDKCommonManager.isShowUSDKLog(false);
        USDKTest.LogInfo("T1", "hidden");
        // The T1 log list keeps both calls' output, so each check looks for its own distinct word.
        assertFalse(ShadowLog.getLogsForTag("T1").stream().anyMatch(l -> l.msg.contains("hidden")));
        USDKCommonManager.isShowUSDKLog(true);
        USDKTest.LogInfo("T1", "shown");
        assertTrue(ShadowLog.getLogsForTag("T1").stream().anyMatch(l -> l.msg.contains("shown")));
        assertEquals("1.9.0.5", USDKCommonManager.getUSDKVersion());
        // PUBLIC is expected to select the production build type in SdkBuild.
        USDKCommonManager.build(USDKCommonManager.PUBLIC);
        assertEquals(SdkBuild.BUILD_PRODUCTION, SdkBuild.getBuildType());
    }

    @Test
    public void permissionDiagnosticAsksOnlyForWhatIsNotGranted() {
        // A plain, set-up activity is enough for requestPermission to issue a request through.
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        USDKTest.requestPermission(activity, android.Manifest.permission.RECORD_AUDIO, 7);
        assertEquals(7, org.robolectric.Shadows.shadowOf(activity).getLastRequestedPermission().requestCode);
        // Granted on the application's shadow, so the diagnostic should see CALL_PHONE as already
        // held.
        org.robolectric.Shadows.shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        USDKTest.requestPermission(activity, android.Manifest.permission.CALL_PHONE, 8);
        // The last request code is still 7, which shows that no request with code 8 was issued.
        assertEquals(7, org.robolectric.Shadows.shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
