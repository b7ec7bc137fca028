/*
 * Holds the process-wide build type (dev, test, production or release), which picks the HTTP
 * server host and turns logcat logging on or off. init reads a counter saved in shared
 * preferences. Only when that counter is zero or below does it apply the current build type, which
 * saves the host and sets logging. It then logs diagnostics and saves the counter plus one.
 * setBuildType(Context, int) checks the value and applies it, while setBuildType(int) only stores
 * it.
 */
package com.yx.common;

import android.content.Context;
import android.text.TextUtils;

import com.yx.common.account.UserSession;
import com.yx.common.net.usdk.UsdkHttp;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.prefs.PrefsManager;

/**
 * sdk内部所有相关全局设置
 */
public class SdkBuild {

    private static final String LOG_PREFIX = "BIZ_BUILD ";
    private static String PREFERENCES_NAME = "USDKBuild";
    private static String REGISTER_COUNT_KEY = "SP_KEY_REGISTERCOUNT";
    private static final String DEV_HOST = "http://203.0.113.1:8384/";
    private static final String TEST_HOST = "http://203.0.113.2:8384/";


    /**
     * 开发环境
     */
    public static final int BUILD_DEV = 0;
    /**
     * 测试环境
     */
    public static final int BUILD_TEST = 1;
    /**
     * 正式测试环境
     */
    public static final int BUILD_PRODUCTION = 2;
    /**
     * 线上环境，默认值
     */
    public static final int BUILD_RELEASE = 3;

    /**
     * Static, so it starts as BUILD_RELEASE in each new process until a setBuildType overload
     * changes it.
     */
    private static int buildType = BUILD_RELEASE;

    public static void init(Context context) {

        // The counter survives restarts and loads as 0 when nothing has been saved, so only the
        // first init on an install (or after the data is cleared) applies the build settings.
        int registerCount = (int) PrefsManager.load(context, PREFERENCES_NAME, REGISTER_COUNT_KEY, 0);
        if (registerCount <= 0) {
            setBuildType(context, getBuildType());
        }

        Logger.info(USDKCallClient.TAG_USDK, LOG_PREFIX + "registerCount=" + registerCount);
        USDKCallClient.show(context);
        Logger.logConfig(context);
        UserSession.getInstance().logUserInfo(context);

        // The increment comes after the log line, so the log shows the count from before this run:
        // the first run logs 0 and saves 1.
        registerCount = registerCount + 1;
        PrefsManager.save(context, PREFERENCES_NAME, REGISTER_COUNT_KEY, registerCount);
    }

    public static void setBuildType(Context context, int build) {
        // The range check works because the four constants run without gaps from 0 to 3; any other
        // value throws before any state changes.
        if (build >= BUILD_DEV && build <= BUILD_RELEASE) {
            buildType = build;

            setServerUrl(context, build);
            setDebugMode(context, build);
        } else {
            throw new IllegalArgumentException("build is error =" + build);
        }
    }

    /**
     * Changes only the field; it does not touch the saved host or the logcat setting.
     */
    public static void setBuildType(int build) {
        if (build >= BUILD_DEV && build <= BUILD_RELEASE) {
            buildType = build;
        } else {
            throw new IllegalArgumentException("build is error =" + build);
        }
    }

    public static int getBuildType() {
        return buildType;
    }

    public static void setDebugMode(Context context, int buildType) {
        // Only release turns logcat off; production keeps it on, just like dev and test.
        if (BUILD_RELEASE == buildType) {
            Logger.setLogcatEnabled(false);
        } else {
            Logger.setLogcatEnabled(true);
        }
    }

    /**
     * Dev and test always overwrite the saved host. Production and release keep a saved host
     * unless it is empty or is one of the two dev/test hosts.
     */
    public static void setServerUrl(Context context, int buildType) {
        if (BUILD_DEV == buildType) {
            UsdkHttp.saveHost(context, DEV_HOST);
        } else if (BUILD_TEST == buildType) {
            UsdkHttp.saveHost(context, TEST_HOST);
        } else {
            String curHost = UsdkHttp.loadCurrentHost(context);
            // A dev or test host saved by an earlier build type gives way to the release host.
            if (TextUtils.isEmpty(curHost) || DEV_HOST.equals(curHost) || TEST_HOST.equals(curHost)) {
                UsdkHttp.saveHost(context, "http://sdk.callservice.example/");
            }
        }

    }
}
