/*
 * Abstract contract of the common component; WACommonProxy obtains it from WAComponentFactory with
 * "WINGA" and "CMN" and skips the call when that gives null, so every caller must be ready for no
 * implementation.
 */
package com.wa.sdk.common;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.model.WAResult;

/**
 * The common module (platform WINGA, module CMN): the SDK's log viewer, runtime permissions, the
 * app update link and invite rewards.
 */
public abstract class WAICommon {

    public abstract void log(int level, String tag, String msg);

    /**
     * WACommonProxy.logEvent fills these four slots with a channel, an event name, a time and a
     * message, in that order, whatever the parameter names here say.
     */
    public abstract void logEvent(String adjustEventToken, String eventName, long paramValue, String currency);

    public abstract void enableLogcat(Activity activity);

    public abstract void disableLogcat(Activity activity);

    /**
     * WACommonProxy uses this overload for POST_NOTIFICATIONS, only on Android 13 and later, and
     * only logs the callback's result.
     */
    public abstract void checkSelfPermission(Activity activity, String permission, WAPermissionCallback callback);

    public abstract void checkSelfPermission(Activity activity, String permission, boolean isRequiredPermission,
                                             String denyDialogTitle, String denyDialogMessage, WAPermissionCallback callback);

    public abstract boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void getAppUpdateLink(WACallback<String> callback);

    public abstract String getInviteRewardStatusSPKey(String blockNumber, String userId);

    public abstract void createInviteRecord(String blockNumber, String userId, String inviteAppId, WACallback<WAResult> callback);

    public abstract void inviteInstallReward(String blockNumber, String userId, String inviteAppId, String inviteId, WACallback<WAResult> callback);

    public abstract void inviteEventReward(String blockNumber, String userId, WACallback<WAResult> callback);
}
