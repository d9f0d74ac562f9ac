/*
 * Implements WAICommon by handing each call to a helper: logging and the log view to WALogcat,
 * permissions to PermissionHelper, update links to CpsUrlProvider and invite rewards to
 * InviteRewardManager. The class has no fields, so arguments, return values and callbacks pass
 * straight through. A permission request started by checkSelfPermission is paired with
 * onRequestPermissionsResult, which hands the activity's result back to the same helper singleton.
 */
package com.wa.sdk.wa.common;

import android.app.Activity;

import com.wa.sdk.common.WAICommon;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.CpsUrlProvider;
import com.wa.sdk.wa.InviteRewardManager;
import com.wa.sdk.wa.PermissionHelper;
import com.wa.sdk.wa.common.logcat.WALogcat;

public class WASdkCommon extends WAICommon {
    @Override
    public void log(int level, String tag, String msg) {
        // Messages and events go through static WALogcat methods, while enabling and disabling the
        // log view go through its singleton.
        WALogcat.logMessage(level, tag, msg);
    }

    @Override
    public void logEvent(String adjustEventToken, String eventName, long paramValue, String currency) {
        WALogcat.logChannelEvent(adjustEventToken, eventName, paramValue, currency);
    }

    @Override
    public void enableLogcat(Activity activity) {
        WALogcat.getInstance().enableAutoShow(activity);
    }

    @Override
    public void disableLogcat(Activity activity) {
        WALogcat.getInstance().disableAutoShow(activity);
    }

    @Override
    public void checkSelfPermission(Activity activity, String permission, WAPermissionCallback callback) {
        // The short form passes false and two nulls to the full overload, so the permission is
        // optional and has no deny-dialog title or message.
        checkSelfPermission(activity, permission, false, null, null, callback);
    }

    @Override
    public void checkSelfPermission(
            Activity activity,
            String permission,
            boolean isRequiredPermission,
            String denyDialogTitle,
            String denyDialogMessage,
            WAPermissionCallback callback
    ) {
        PermissionHelper.getInstance().requestPermission(activity, permission, isRequiredPermission, denyDialogTitle, denyDialogMessage, callback);
    }

    @Override
    public boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The helper's boolean is returned to the caller unchanged.
        return PermissionHelper.getInstance().onPermissionResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void getAppUpdateLink(WACallback<String> callback) {
        // A new CpsUrlProvider is created on every call, and the URL arrives through the callback.
        CpsUrlProvider.create().fetchCpsDownloadUrl(callback);
    }

    @Override
    public String getInviteRewardStatusSPKey(String blockNumber, String userId) {
        // Returns the key from getAlreadyRewardedKey for this block number and user id.
        return InviteRewardManager.getInstance().getAlreadyRewardedKey(blockNumber, userId);
    }

    @Override
    public void createInviteRecord(String blockNumber, String userId, String inviteAppId, WACallback<WAResult> callback) {
        // createInviteRecord maps to sendInviteReward, and its outcome arrives through the
        // WAResult callback.
        InviteRewardManager.getInstance().sendInviteReward(blockNumber, userId, inviteAppId, callback);
    }

    @Override
    public void inviteInstallReward(String blockNumber, String userId, String inviteAppId, String inviteId, WACallback<WAResult> callback) {
        InviteRewardManager.getInstance().inviteInstall(blockNumber, userId, inviteAppId, inviteId, callback);
    }

    @Override
    public void inviteEventReward(String blockNumber, String userId, WACallback<WAResult> callback) {
        InviteRewardManager.getInstance().inviteEvent(blockNumber, userId, callback);
    }

}
