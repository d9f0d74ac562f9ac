/*
 * Refreshes and stores the list of accounts bound to the current login session.
 * refreshBoundAccounts asks WAUserProxy for the bound accounts only when the online bind switch is
 * on, and writes the result into the login session. The save methods write a caller-supplied map
 * or list there instead, and reset the session's record when the input is null or empty.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WASdkLogin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 账号绑定缓存管理器.
 */
public class BoundAccountManager {
    /**
     * Shared by every refresh on this instance, and not reset after a success.
     */
    private int retryCount = 0;
    public void refreshBoundAccounts() {
        if (WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 0) { // “绑定账号”开关关闭
            return;
        }
        WAUserProxy.queryBoundAccount(new WACallback() {
            public void handleSuccess(int code, String message, WAAccountResult extra) {
                LogUtil.d(SdkConstants.logTag, "WAAccountBindCacheManager-queryBoundAccount-onSuccess");
                List<WAAccount> accounts = extra.getAccounts();
                WASdkLogin.getInstance().getLoginSession().saveBoundAccount(accounts);
            }

            @Override
            public void onError(int code, String message, Object result, Throwable t) {
                handleError(code, message, (WAAccountResult) result, t);
            }

            @Override
            public void onSuccess(int code, String message, Object result) {
                handleSuccess(code, message, (WAAccountResult) result);
            }

            @Override
            public void onCancel() {
                // do nothing
            }

            public void handleError(int code, String message, WAAccountResult extra, Throwable t) {
                // Retries by calling refreshBoundAccounts again, and the counter is bumped after
                // the call starts. Once the counter passes 3, errors stop triggering retries, so
                // from a fresh counter one refresh leads to at most five requests.
                if (retryCount > 3) {
                    return;
                }
                refreshBoundAccounts();
                retryCount ++;
            }
        });
    }

    public void saveBoundAccounts(Map boundAccounts) {
        if (boundAccounts == null || boundAccounts.isEmpty()) {
            WASdkLogin.getInstance().getLoginSession().resetBoundAccount();
        } else {
            List accounts = new ArrayList();
            Collection values = boundAccounts.values();
            // Only the map's values are kept, each cast to WAAccount; the keys are ignored.
            for (Object value : values) {
                accounts.add((WAAccount) value);
            }
            WASdkLogin.getInstance().getLoginSession().saveBoundAccount(accounts);
        }
    }

    public void saveBoundAccounts(List allBindAccounts) {
        if (allBindAccounts == null || allBindAccounts.isEmpty()) {
            WASdkLogin.getInstance().getLoginSession().resetBoundAccount();
        } else {
            WASdkLogin.getInstance().getLoginSession().saveBoundAccount(allBindAccounts);
        }
    }
}
