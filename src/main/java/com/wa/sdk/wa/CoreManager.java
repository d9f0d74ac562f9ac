/*
 * A lazily created singleton whose init, called once per process, keeps the application context
 * and installs a default uncaught-exception handler. That handler chains to the one installed
 * before it. On a crash it writes a file named by the time, holding a header of time, SDK version,
 * device and thread followed by the stack trace, and then passes the crash on.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.common.utils.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Started first by the core: records each crash of the app as a file under log/crash in the
 * external cache directory (the log viewer's Crash tab lists them), then lets the handler that
 * was there before deal with the crash.
 */
public class CoreManager {

    /**
     * Created on first use, under the class lock.
     */
    private static CoreManager instance;

    /**
     * A non-null value marks init as done; the application context is kept so no activity is held.
     */
    private Context context;

    private CoreManager() {
    }

    public static CoreManager getInstance() {
        synchronized (CoreManager.class) {
            if (instance == null) {
                instance = new CoreManager();
            }
            return instance;
        }
    }

    public synchronized void init(Activity activity) {
        // A repeat call returns here, so the handler is not chained twice, which would write each
        // crash twice.
        if (context != null) {
            return;
        }
        context = activity.getApplicationContext();
        // Read before it is replaced, so the crash can still reach it.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // The file is written before the previous handler runs, since that handler may end the
            // process.
            saveCrash(thread, throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    private void saveCrash(Thread thread, Throwable throwable) {
        File crashDir = new File(FileUtil.getExternalCacheDir(context), "/log/crash");
        Date now = new Date();
        // The millisecond field keeps two crashes in the same second from sharing a file name.
        String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(now) + ".log";
        String header = "Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now)
                + "\nSDK: " + WASdkVersion.SDK_VER
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + "\nThread: " + thread.getName() + "\n\n";
        // If the directory is missing and cannot be created, the failure is logged and no file is
        // written.
        if (!crashDir.isDirectory() && !crashDir.mkdirs()) {
            LogUtil.e(SdkConstants.logTag, "CoreManager", "could not create " + crashDir);
            return;
        }
        // try-with-resources closes the writer. A write failure is only logged, so the previous
        // handler still runs.
        try (FileWriter writer = new FileWriter(new File(crashDir, name))) {
            writer.write(header + LogUtil.getStackTrace(throwable));
        } catch (IOException e) {
            LogUtil.e(SdkConstants.logTag, "CoreManager", "could not save crash: " + e);
        }
    }
}
