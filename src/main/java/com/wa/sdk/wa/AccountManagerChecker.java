package com.wa.sdk.wa;

import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

/**
 * Whether the account manager has something to offer: a user is logged in and the online
 * parameters turn on binding, unbinding, new accounts or switching.
 */
public class AccountManagerChecker {

    public boolean canOpen() {
        if (!WASdkProperties.getInstance().isLogin()) {
            return false;
        }
        WAParameterResult parameter = WASdkOnlineParameter.getInstance().getClientParameter();
        return parameter.getEnableBindAccount() == 1 || parameter.getEnableUnbindAccount() == 1
                || parameter.getEnableNewAccount() == 1 || parameter.getEnableChangeAccount() == 1;
    }
}
