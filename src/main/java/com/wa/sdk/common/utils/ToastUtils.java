/*
 * Each public method settles its context and text on the caller's thread and hands them to show,
 * which posts the toast to the main thread through WAExecutor.
 */
package com.wa.sdk.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.core.WASdkProperties;

/**
 * Shows toasts on the main thread, from any thread; without a context the SDK's application
 * context is used.
 */
public class ToastUtils {

    /**
     * The resource id is resolved here on the calling thread against the application context, so
     * WASdkProperties must already hold that context; an unknown id throws
     * Resources.NotFoundException before anything is posted.
     */
    public static void showShortToast(int resId) {
        Context context = WASdkProperties.getInstance().getApplicationContext();
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showShortToast(String text) {
        show(WASdkProperties.getInstance().getApplicationContext(), text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(int resId) {
        Context context = WASdkProperties.getInstance().getApplicationContext();
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    public static void showLongToast(String text) {
        show(WASdkProperties.getInstance().getApplicationContext(), text, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String text, final int duration) {
        // Toast.makeText needs a thread with a Looper, so creating the toast, and not only showing
        // it, happens inside the posted runnable.
        WAExecutor.getInstance().runOnMainThread(() -> Toast.makeText(context, text, duration).show());
    }
}
