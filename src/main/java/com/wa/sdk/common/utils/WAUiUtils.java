package com.wa.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.wa.sdk.core.WASdkProperties;

public class WAUiUtils {

    /**
     * Told the insets (in pixels) that the screen's cutout takes from a full-screen window.
     */
    public interface OnInsetsListener {
        void onInsets(int left, int top, int right, int bottom);
    }

    public static String getString(int resId) {
        return WASdkProperties.getInstance().getApplicationContext().getString(resId);
    }

    /**
     * True when context is, or wraps, an activity that is neither finishing nor destroyed.
     */
    public static boolean isActivityAlive(Context context) {
        return getActivityByContext(context) != null;
    }

    /**
     * The activity that context is or wraps, or null when there is none or it is finishing or
     * destroyed.
     */
    public static Activity getActivityByContext(Context context) {
        Activity activity = getActivityByContextIgnoreAlive(context);
        return activity == null || activity.isFinishing() || activity.isDestroyed() ? null : activity;
    }

    /**
     * The activity that context is or wraps, alive or not, or null.
     */
    public static Activity getActivityByContextIgnoreAlive(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Lets the activity draw behind transparent status and navigation bars; call it before
     * super.onCreate.
     */
    public static void enableEdge2Edge(Activity activity) {
        Window window = activity.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * Makes the window full screen (system bars hidden until swiped in) and, when listener is not
     * null, tells it the cutout insets each time they are applied.
     */
    public static void setInsetsFullScreen(Window window, final OnInsetsListener listener) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        if (controller != null) {
            controller.hide(WindowInsetsCompat.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        if (listener != null) {
            ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), (view, insets) -> {
                Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                listener.onInsets(cutout.left, cutout.top, cutout.right, cutout.bottom);
                return ViewCompat.onApplyWindowInsets(view, insets);
            });
        }
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int dp2px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
