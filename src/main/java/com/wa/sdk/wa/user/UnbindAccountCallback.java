/*
 * Decides, from the full list of bound accounts, whether the requested account may be unbound,
 * then starts the server unbind. unbindAccount installs it as the query callback; query errors and
 * cancels go straight to the caller. An allowed unbind runs executeUnbind with an
 * UnbindForwardCallback so that a 4014 can be answered with a token refresh.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/* package */class UnbindAccountCallback implements WACallback {

    final AccountManager accountManager;
    final WACallback callback;
    final String platform;
    final String platformUserId;

    /* package  */UnbindAccountCallback(AccountManager accountManager, WACallback callback,
                                        String platform, String platformUserId)
    {
        this.accountManager = accountManager;
        this.callback = callback;
        this.platform = platform;
        this.platformUserId = platformUserId;
    }

    public void checkUnbindAllowed(int code, String message, WAAccountResult accounts)
    {
        List<WAAccount> allAccounts = accounts.getAccounts();
        // An empty or missing list gives -209 and no unbind.
        if (allAccounts == null || allAccounts.isEmpty())
        {
            if (callback != null)
            {
                callback.onError(-209,
                        "No account bound!", null, null);
            }
            return;
        }

        Map<String, WAAccount> allAccountsMap = new TreeMap<>();
        Set<String> guestUserIdSet = new TreeSet<>();
        // GUEST accounts whose platform user id is this device's client id are collected
        // separately; all other accounts are keyed by platform, so two accounts on one platform
        // count once, keeping the later one.
        for (WAAccount account : allAccounts)
        {
            if ("GUEST".equals(account.getPlatform())
                    && account.getPlatformUserId()
                    .equals(WACoreProxy.getClientId(WASdkProperties.getInstance().getApplicationContext())))
            {
                // Guest
                guestUserIdSet.add(account.getPlatformUserId());
            }
            else
            {
                allAccountsMap.put(account.getPlatform(), account);
            }
        }

        // Unbinding is allowed only with at least two distinct platforms outside the device guest,
        // or exactly one plus this device's guest. Example: FACEBOOK and GOOGLE bound is allowed;
        // FACEBOOK alone gives -210; FACEBOOK plus the device guest is allowed.
        if (!(allAccountsMap.size() > 1 || (allAccountsMap.size() == 1
                && guestUserIdSet.contains(WASdkProperties.getInstance().getClientId()))))
        {
            if (callback != null)
            {
                callback.onError(-210,
                        "Account not allow to unbind", null, null);
            }
            return;
        }
        // The block flag is read only now, after the asynchronous query, so a flag set meanwhile
        // turns the unbind into onCancel.
        if (!accountManager.unbindBlocked)
        {
            accountManager.executeUnbind(platform, platformUserId, new UnbindForwardCallback(this));
        }
        else
        {
            if (null != callback)
            {
                callback.onCancel();
            }
        }
    }

    public void forwardError(int code, String message, WAAccountResult data, Throwable throwable)
    {
        if (callback != null)
        {
            callback.onError(code, message, data, throwable);
        }
    }

    @Override
    public void onSuccess(int code, String message, Object result)
    {
        checkUnbindAllowed(code, message, (WAAccountResult) result);
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable)
    {
        forwardError(code, message, (WAAccountResult) data, throwable);
    }

    @Override
    public void onCancel()
    {
        if (callback != null)
        {
            callback.onCancel();
        }
    }
}
