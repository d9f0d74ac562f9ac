package com.wa.sdk.wa;

import android.content.Context;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The pay log: each step of a payment, by channel. Every step goes to the log; while the server's
 * uploadPurchaseLog switch is on (kept as "wa_sdk_upload_purchase_log" in "wa_sdk_config"), each
 * step is also added, as a {@link PayLog}, to the channel's log file of the day under the app's
 * files ("wa_pay_log/"), where it is kept for collection.
 */
public class PayAnalytics {

    private static PayAnalytics instance;

    private Context context;
    private boolean keepLogFiles = false;

    private PayAnalytics() {
    }

    public static synchronized PayAnalytics getInstance() {
        if (instance == null) {
            instance = new PayAnalytics();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        onParametersLoaded();
    }

    /**
     * Reads the switch again once the online parameters are saved.
     */
    public void onParametersLoaded() {
        if (context != null) {
            keepLogFiles = 1 == WASharedPrefHelper.newInstance(context, "wa_sdk_config").getInt("wa_sdk_upload_purchase_log", 0);
        }
    }

    /**
     * @param channel pay channel, e.g. "GOOGLE"
     * @param step    payment step, e.g. "Purchase result"
     * @param message what happened
     */
    public void logPayment(String channel, String step, String message) {
        LogUtil.d(SdkConstants.logTag, "PayLog", channel + " [" + step + "] " + message);
        if (!keepLogFiles || context == null) {
            return;
        }
        Date now = new Date();
        String fileName = channel + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log";
        String line = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " [" + step + "] " + message + "\n";
        PayLog payLog = new PayLog(channel, fileName, line);
        File dir = new File(context.getFilesDir(), "wa_pay_log");
        WAExecutor.getInstance().addExecTask(() -> write(dir, payLog));
    }

    private static synchronized void write(File dir, PayLog payLog) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (Writer writer = new FileWriter(new File(dir, payLog.getFileName()), true)) {
            writer.write(payLog.getMessage());
        } catch (IOException e) {
            LogUtil.e(SdkConstants.logTag, "PayLog", "write " + payLog + " error:" + LogUtil.getStackTrace(e));
        }
    }
}
