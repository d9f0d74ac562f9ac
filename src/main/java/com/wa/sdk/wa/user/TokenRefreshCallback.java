/*
 * Wraps the caller's callback for a bound-account query. Success passes straight through; an error
 * with code 4014 asks the manager to refresh the token and hands RetryAfterRefreshCallback the
 * original error, while any other error goes to the caller unchanged.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WAAccountResult;

/** Auto refresh token*/
class TokenRefreshCallback implements WACallback
{

    final AccountManager accountManager;

    final WACallback callback;
    /**
     * Stored so the query repeated after a refresh filters guest accounts the same way as the
     * first one.
     */
    final boolean excludeGuest;

    TokenRefreshCallback(AccountManager accountManager, WACallback callback, boolean excludeGuest)
    {
        this.accountManager = accountManager;
        this.callback = callback;
        this.excludeGuest = excludeGuest;
    }

    public void forwardSuccess(int code, String statusMsg, WAAccountResult result)
    {
        if (callback != null)
        {
            callback.onSuccess(code, statusMsg, result);
        }
    }

    public void forwardError(final int code, final String message, WAAccountResult data, final Throwable throwable)
    {
        // Token expired: refresh it, then query again
        if (4014 == code)
        {
            // The original code, message, data and throwable are kept so they can be reported if
            // the refresh fails.
            final WACallback retryCallback = new RetryAfterRefreshCallback(this,
                    code, message, data, throwable);
            accountManager.refreshToken(retryCallback);
        }
        else
        {
            if (callback != null)
            {
                callback.onError(code, message, data, throwable);
            }
        }
    }

    @Override
    public void onSuccess(int code, String statusMsg, Object result)
    {
        forwardSuccess(code, statusMsg, (WAAccountResult) result);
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
            callback.onCancel();
    }
}
