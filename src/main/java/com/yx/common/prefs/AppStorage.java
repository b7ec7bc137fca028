/*
 * Resolves the SDK's working directory and builds head-image cache paths under it. getStorageDir
 * prefers a "UxinSDK" folder on external storage and returns "" when none is found;
 * getStorageDirOrDefault replaces that with the app's private data path. The head-cache helpers
 * build on it, creating the directory as needed and naming files by CodecUtils.decrypt of the
 * given name.
 */
package com.yx.common.prefs;

import android.content.Context;
import android.os.Environment;

import com.yx.common.codec.CodecUtils;

import java.io.File;

public class AppStorage {

    public final static String TAG = "FileWriterAndReadHelper";
    public final static String APP_DIR_NAME = "UxinSDK";
    public final static String HEAD_CACHE_DIR = "HeadCache";

    public static String getStorageDir() {
        String appDir = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_DIR_NAME);
            if (!file.exists()) {
                // The mkdirs result is not checked, so the path is returned even if the folder
                // could not be created.
                file.mkdirs();
            }
            appDir = file.getAbsolutePath();
        } else {

            // With external storage unmounted, entries under /mnt whose path contains the
            // external-storage path but differs from it are used. Example: with external path
            // "/mnt/sdcard", "/mnt/sdcard2" matches. The loop does not stop, so the last match
            // wins.
            File mntDir = new File("/mnt");
            File[] subs = mntDir.listFiles();
            if (subs != null) {
                for (int i = 0; i < subs.length; i++) {
                    String dirPath = subs[i].getAbsolutePath();

                    if (!dirPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath()) && dirPath.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        File file = new File(dirPath + File.separator + APP_DIR_NAME);
                        if (!file.exists()) {
                            file.mkdirs();
                        }

                        appDir = file.getAbsolutePath();
                    }
                }
            }
        }

        if (appDir == null || appDir.length() == 0) {
            appDir = "";
        }

        return appDir;
    }

    public static String getStorageDirOrDefault(Context context) {
        String appDir = getStorageDir();
        if (appDir.length() == 0) {
            // This default already ends with a separator, and getHeadCacheDir adds another, giving
            // "/data/data/<pkg>//HeadCache/", which File accepts.
            appDir = "/data/data/" + context.getPackageName() + File.separator;
        }
        return appDir;
    }

    public static String getHeadCacheDir(Context context) {
        String headDir = getStorageDirOrDefault(context) + File.separator
                + HEAD_CACHE_DIR + File.separator;

        File file = new File(headDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        return headDir;
    }

    public static String getHeadCacheFilePath(Context context, String name) {
        // The given name passes through CodecUtils.decrypt before use as a file name; hasHeadCache
        // passes its url argument here.
        String fileName = CodecUtils.decrypt(name);

        return getHeadCacheDir(context) + fileName;
    }

    public static boolean hasHeadCache(Context context, String url) {
        File file = new File(getHeadCacheFilePath(context, url));
        return file.exists();

    }
}
