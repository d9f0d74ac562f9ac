package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.cn.activity.CNAccountActivity;

/**
 * Opens the account switch page (CNAccountActivity's page type 3) and hands its login result to
 * the caller.
 */
public class AccountSwitchManager {

    private static final AccountSwitchManager INSTANCE = new AccountSwitchManager();

    private AccountSwitchManager() {
    }

    public static AccountSwitchManager getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the online parameters allow switching accounts.
     */
    public boolean canOpen() {
        return WASdkOnlineParameter.getInstance().getClientParameter().getEnableChangeAccount() == 1;
    }

    /**
     * The callback gets the new login (the page's result OK, or 2 after a skipped real-name
     * check), the login's error (result 1) or a cancel.
     */
    public void open(Activity activity, WACallback<WALoginResult> callback) {
        Intent intent = new Intent(activity, CNAccountActivity.class);
        intent.putExtra(CNAccountActivity.EXTRA_PAGE_TYPE, CNAccountActivity.PAGE_TYPE_ACCOUNT_SWITCH);
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.CNUILogin.toRequestCode();
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, (resultCode, data) -> {
            WALoginResult result = data == null ? null : data.getParcelableExtra("extra_login_result_data");
            if (callback == null) {
                return true;
            }
            if ((resultCode == Activity.RESULT_OK || resultCode == 2) && result != null) {
                callback.onSuccess(200, result.getMessage(), result);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(result == null ? 400 : result.getCode(), result == null ? "Switch account failed" : result.getMessage(), result, null);
            }
            return true;
        });
        activity.startActivityForResult(intent, requestCode);
    }
}
