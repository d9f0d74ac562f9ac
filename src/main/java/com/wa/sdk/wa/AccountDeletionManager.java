/*
 * Gates account deletion for the current user on the server-supplied client parameter
 * isOpenAccountDelete, where only the values 1 and 2 count as open. The public methods take one of
 * three routes: they launch the deletion activity and turn its result code into WACallback calls,
 * they forward a request to UserAccountApi, or they show a login reminder dialog over the top
 * activity. checkPrecondition is the gate shared by the two deletion routes. When the feature is
 * closed or nobody is logged in, it reports a 400 error and stops the call.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAActivityLifecycleUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.wa.common.utils.SpannableUtils;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.deletion.ui.WAAccountDeletionActivity;

public class AccountDeletionManager {

    /**
     * Lazily created single instance, built on the first getInstance call.
     */
    private static AccountDeletionManager instance;

    private AccountDeletionManager() {
    }

    public static AccountDeletionManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from each building an instance.
        if (instance == null) {
            synchronized (AccountDeletionManager.class) {
                if (instance == null) {
                    instance = new AccountDeletionManager();
                }
            }
        }
        return instance;
    }

    public void startAccountDeletion(Activity activity, WACallback callback) {
        // checkPrecondition has already sent the error to the callback when it returns true, so
        // returning here is all that is left to do.
        if (checkPrecondition(callback)) {
            return;
        }
        // The same request code is used to register the result handler and to start the activity,
        // which is how the activity's result is matched back to this callback.
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.AccountDeletion.toRequestCode();
        WACallbackManager callbackManager = WACallbackManager.getInstance();
        callbackManager.registerCallbackImpl(requestCode, (resultCode, data) -> {
            // RESULT_OK means the deletion went through, RESULT_CANCELED means the user backed
            // out, and any other code is reported as a 400 error.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // Logout runs before onSuccess, so the caller already sees a logged-out state
                    // inside its success handler.
                    WAUserProxy.logout();
                    if (callback != null) {
                        callback.onSuccess(200, "success", null);
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    if (callback != null) {
                        callback.onCancel();
                    }
                    break;
                // For example, a custom code such as RESULT_FIRST_USER (1) lands here and becomes
                // onError(400, "error").
                default:
                    if (callback != null) {
                        callback.onError(400, "error", null, null);
                    }
                    break;
            }
            return false;
        });
        // The handler is registered above before the activity starts, so a result cannot arrive
        // with nothing registered for it.
        Intent prepare = new Intent(activity, WAAccountDeletionActivity.class);
        activity.startActivityForResult(prepare, requestCode);
    }

    public boolean isAccountDeletionOpen() {
        WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
        int isOpenAccountDelete = clientParameter.getIsOpenAccountDelete();
        // Any other value, such as 0 or 3, counts as closed.
        return isOpenAccountDelete == 1 || isOpenAccountDelete == 2;
    }

    public void applyDeletion(WACallback callback) {
        if (checkPrecondition(callback)) {
            return;
        }
        UserAccountApi.applyDeletion(WASdkLogin.getInstance().getLoginSession().getUserId(), callback);
    }

    public boolean showLoginReminder(String accountName, WACallback callback) {
        WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
        int isOpenAccountDelete = clientParameter.getIsOpenAccountDelete();
        int deletingAccountRemind = clientParameter.getDeletingAccountRemind();
        // && binds tighter than ||, so this reads as "feature closed, or reminder not enabled".
        // For example, isOpen 2 with remind 0 still returns false, while isOpen 1 with remind 1
        // shows the dialog.
        if (isOpenAccountDelete != 1 && isOpenAccountDelete != 2 || deletingAccountRemind != 1) {
            LogUtil.d("WA_INTERFACE_5.3.0", "账号删除：未开启登录提醒 isOpen:" + isOpenAccountDelete + ",remind:" + deletingAccountRemind);
            return false;
        } else {
            Activity topActivity = WAActivityLifecycleUtil.getInstance().getTopActivity();
            // A false return here calls no callback, so a caller seeing false gets neither a
            // dialog nor a callback.
            if (topActivity == null) {
                LogUtil.d("WA_INTERFACE_5.3.0", "账号删除登录提示异常，未找到Activity");
                return false;
            }
            // The strings are resolved on the calling thread. The account name is substituted into
            // the content format and also coloured separately below.
            String alContent = topActivity.getString(R.string.wasdk_ad_login_alertcontent, accountName);
            String alTitle = topActivity.getString(R.string.wasdk_ad_login_alerttitle);
            String btnConfirm = topActivity.getString(R.string.wasdk_ad_login_goonlogin);
            String btnCancel = topActivity.getString(R.string.wasdk_ad_login_cancellogin);
            // The dialog is built on the UI thread, so this method returns true before the dialog
            // appears. The user's choice arrives later through the callback.
            topActivity.runOnUiThread(() -> {
                SpannableStringBuilder title = SpannableUtils.onlySpan(alTitle).Color(alTitle, Color.BLACK).get();
                // The whole message is set to black first, then the account name inside it is
                // recoloured red.
                SpannableStringBuilder content = SpannableUtils.onlySpan(alContent).Color(alContent, Color.BLACK).Color(accountName, Color.RED).get();
                SpannableStringBuilder confirm = SpannableUtils.onlySpan(btnConfirm).Color(btnConfirm, Color.BLUE).get();
                SpannableStringBuilder cancel = SpannableUtils.onlySpan(btnCancel).Color(btnCancel, Color.GRAY).get();
                // Because setCancelable(false) is used, back presses and outside taps cannot close
                // the dialog, so one of the two buttons always decides the outcome.
                new AlertDialog.Builder(topActivity, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setTitle(alTitle)
                        .setMessage(content)
                        .setCancelable(false)
                        .setPositiveButton(confirm, (dialog, which) -> {
                            if (callback != null) {
                                callback.onSuccess(200, null, null);
                            }
                        })
                        .setNegativeButton(cancel, (dialog, which) -> {
                            if (callback != null) {
                                callback.onCancel();
                            }
                        }).show();
            });
            return true;
        }
    }

    /**
     * Unlike applyDeletion, there is no login check here. Only the feature flag is tested, and the
     * user id comes from the caller.
     */
    public void revokeDeletion(String userId, WACallback callback) {
        WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
        int isOpenAccountDelete = clientParameter.getIsOpenAccountDelete();
        if (isOpenAccountDelete == 1 || isOpenAccountDelete == 2) {
            UserAccountApi.revokeDeletion(userId, callback);
        } else {
            if (callback != null) {
                callback.onError(400, "account deletion function is close", null, null);
            }
        }
    }

    public boolean logDeletionStatus() {
        if (WASdkProperties.getInstance().isLogin()) {
            WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
            // checkRnaStatus is never changed after this line, so every logged-in call logs and
            // returns false.
            boolean checkRnaStatus = false;
            StringBuilder message = new StringBuilder("可否身份验证:");
            message.append(checkRnaStatus);
            message.append("\nisOpenAccountDelete:" + clientParameter.getIsOpenAccountDelete());
            message.append("\nloginRna:" + clientParameter.getLoginRna());
            // The login session is read only after isLogin() has returned true.
            int userRealNameStatus = WASdkLogin.getInstance().getLoginSession().getUserRealNameStatus();
            message.append("\nrealNameStatus:" + userRealNameStatus);
            LogUtil.d("WA_INTERFACE_5.3.0", message.toString());
            return checkRnaStatus;
        } else {
            LogUtil.d("WA_INTERFACE_5.3.0", "可否身份验证:false,未登录");
            return false;
        }
    }

    public void checkIdentity(String realName, String idCard, WACallback callback) {
        // No feature or login check runs first. The token and user id are read from the current
        // session inside UserAccountApi.
        UserAccountApi.checkIdentity(realName, idCard, callback);
    }

    /**
     * Returns true when the caller must stop. The feature flag is checked before login, so if the
     * feature is closed and nobody is logged in, the caller gets only "account deletion function
     * is close".
     */
    private boolean checkPrecondition(WACallback callback) {
        if (!isAccountDeletionOpen()) {
            if (callback != null) {
                callback.onError(400, "account deletion function is close", null, null);
            }
            return true;
        } else if (!WASdkProperties.getInstance().isLogin()) {
            if (callback != null) {
                callback.onError(400, "user not login", null, null);
            }
            return true;
        }
        return false;
    }
}
