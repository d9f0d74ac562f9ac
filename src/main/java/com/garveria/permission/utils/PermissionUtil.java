/*
 * Returns the requested permissions that the activity does not hold, in input order. Overlay and
 * write-settings are special-access permissions granted through system settings, so they are
 * checked with the Settings queries, and every other name goes through PermissionChecker.
 */
package com.garveria.permission.utils;

import android.app.Activity;
import android.provider.Settings;

import androidx.core.content.PermissionChecker;

import java.util.ArrayList;

public class PermissionUtil {
    /**
     * 是否需要申请权限
     */
    public static boolean isNeedPermission() {
        return true;
    }

    public static ArrayList<String> getDeniedPermissions(Activity activity, String... permissions) {
        ArrayList<String> deniedPermissions = new ArrayList<>();
        // isNeedPermission returns true, so this early empty result is not reached.
        if (!isNeedPermission()) {
            return deniedPermissions;
        }

        for (String permission : permissions) {
            if (permission.equals(android.Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                if (!Settings.canDrawOverlays(activity)) {
                    deniedPermissions.add(permission);
                }
            } else if (permission.equals(android.Manifest.permission.WRITE_SETTINGS)) {
                if (!Settings.System.canWrite(activity)) {
                    deniedPermissions.add(permission);
                }
            } else {
                // Anything other than PERMISSION_GRANTED counts as denied, including a denial by
                // app-op.
                int state = PermissionChecker.checkSelfPermission(activity, permission);
                if (state != PermissionChecker.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
        }

        return deniedPermissions;
    }
}
