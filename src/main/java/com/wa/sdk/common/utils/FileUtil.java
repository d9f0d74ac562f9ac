package com.wa.sdk.common.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * The app's external cache directory, or its internal one when no external storage is there.
     */
    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * Deletes everything inside dir, keeping dir itself.
     */
    public static void clearDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearDir(file);
            }
            if (!file.delete()) {
                LogUtil.w("WA_INTERFACE_5.3.0", "FileUtil", "could not delete " + file);
            }
        }
    }
}
