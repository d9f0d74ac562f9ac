/*
 * Keeps one shared instance that opens the account page for a switch, passes the login result from
 * that page to a caller-supplied account callback, and later forwards bound-account and real-name
 * changes to the same callback. startAccountSwitch is the only place the callback field is set, so
 * the notify methods do nothing until it has run once. Each new switch replaces the stored
 * callback, so only the latest caller hears later notifications.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.user.UserLoginManager;
import com.wa.sdk.wa.user.cn.activity.CNAccountActivity;

/**
 * 操作类，负责与内部交互的账号相关操作
 */
public class AccountChangeManager extends UserLoginManager {
    // 单例
    private static volatile AccountChangeManager instance;

    /**
     * Read by both notify methods; null until the first startAccountSwitch and overwritten by
     * every later one.
     */
    private WAAccountCallback callback;

    private AccountChangeManager() {}

    public static AccountChangeManager getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads that both saw
        // null from each creating one.
        if (instance == null) {
            synchronized (AccountChangeManager.class) {
                if (instance == null) {
                    instance = new AccountChangeManager();
                }
            }
        }
        return instance;
    }

    public void startAccountSwitch(final Activity activity, WAAccountCallback callback) {
        this.callback = callback;
        Intent intent = new Intent(activity, CNAccountActivity.class);
        intent.putExtra("extra_page_type", 1);
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.CNUILogin.toRequestCode();
        // Registered before the activity starts, so the result for this request code already has a
        // handler; the handler uses the callback passed to this call, not the field, so a later
        // switch does not redirect it.
        WACallbackManager.getInstance().registerCallbackImpl(requestCode,
                new WACallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (null != callback) {
                            switch (resultCode) {
                                // -1 is Activity.RESULT_OK; it and 2 both carry a login result,
                                // and both show the changed-account dialog after the callback
                                // runs. A missing extra is only logged, and the callback hears
                                // nothing.
                                case -1:
                                case 2: {
                                    if (null != data && data.hasExtra("extra_login_result_data")) {
                                        WALoginResult result = data.getParcelableExtra("extra_login_result_data");
                                        callback.onLoginAccountChanged(result);
                                        new AccountChangedDialog(activity).show();
                                    } else {
                                        LogUtil.e(SdkConstants.logTag, "Login result data is null");
                                    }
                                    break;
                                }
                                // 0 is Activity.RESULT_CANCELED: a cancelled switch is logged and
                                // not reported to the callback.
                                case 0:
                                    LogUtil.d(SdkConstants.logTag, "cancel switch");
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Returns true for every result code, and also when no callback was given.
                        return true;
                    }
                }
        );
        activity.startActivityForResult(intent, requestCode);
    }

    public void notifyBoundAccountChanged(boolean isCurrentAccount, WABindResult result) {
        if (null != callback) {
            callback.onBoundAccountChanged(isCurrentAccount, result);
        }
    }

    public void notifyRealNameAuthChanged(WAResult result) {
        if (null != callback) {
            callback.onRealNameAuthChanged(result);
        }
    }

}
