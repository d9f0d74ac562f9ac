package com.wa.sdk.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.social.WAISocial;
import com.wa.sdk.user.WAIUser;

import java.util.Arrays;

/**
 * The common module's public face: activity results, the SDK log viewer and the notification
 * permission. The work is done by the WINGA / CMN component.
 */
public final class WACommonProxy {

    private static final String TAG = "WA_INTERFACE_5.3.0";

    private interface ResultHandler<T> {
        boolean onActivityResult(T component);
    }

    /**
     * Hands the result to the handler registered for requestCode, then to every user, social and
     * pay component; true when one of them took it.
     */
    public static boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        boolean handled = WACallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
        handled |= dispatch("USR", (WAIUser user) -> user.onActivityResult(requestCode, resultCode, data));
        handled |= dispatch("SOC", (WAISocial social) -> social.onActivityResult(requestCode, resultCode, data));
        handled |= dispatch("PAY", (WAIPay pay) -> pay.onActivityResult(requestCode, resultCode, data));
        return handled;
    }

    private static <T> boolean dispatch(String module, ResultHandler<T> handler) {
        boolean handled = false;
        for (WAComponent component : WASdkProperties.getInstance().getComponentsByModule(module).values()) {
            T instance = WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (instance != null && handler.onActivityResult(instance)) {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Adds a line to the SDK's log viewer.
     */
    public static void log(int level, String tag, String msg) {
        WAICommon common = WAComponentFactory.createComponent("WINGA", "CMN");
        if (common != null) {
            common.log(level, tag, msg);
        }
    }

    /**
     * Adds a channel event (e.g. one sent to AppsFlyer) to the SDK's log viewer.
     */
    public static void logEvent(String channel, String eventName, long time, String message) {
        WAICommon common = WAComponentFactory.createComponent("WINGA", "CMN");
        if (common != null) {
            common.logEvent(channel, eventName, time, message);
        }
    }

    /**
     * Asks for the permission to post notifications, which Android 13 and later want at run time.
     */
    public static void requestNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        WAICommon common = WAComponentFactory.createComponent("WINGA", "CMN");
        if (common == null) {
            return;
        }
        common.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS, new WAPermissionCallback() {
            @Override
            public void onRequestPermissionResult(String[] permissions, boolean[] grantResults) {
                LogUtil.d(TAG, "notification permission: " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
            }

            @Override
            public void onCancel() {
                LogUtil.d(TAG, "notification permission request canceled");
            }
        });
    }
}
