/*
 * Finishes the token refresh that TokenRefreshCallback starts for a bound-account query. On a
 * successful refresh it runs a new QueryBoundAccountsTask with the same excludeGuest value; on a
 * failed refresh it reports the original query error saved at creation rather than the refresh
 * error.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WALoginResult;

/** Retry user action after refresh token success*/
class RetryAfterRefreshCallback implements WACallback
{

    final TokenRefreshCallback tokenRefreshCallback;

    /**
     * The query error that triggered the refresh, replayed to the caller if the refresh fails.
     */
    final int code;
    final String message;
    final WAAccountResult result;
    final Throwable error;

    RetryAfterRefreshCallback(TokenRefreshCallback tokenRefreshCallback, int code,
                                     String message, WAAccountResult result, Throwable error)
    {
        this.tokenRefreshCallback = tokenRefreshCallback;

        this.code = code;
        this.message = message;
        this.result = result;
        this.error = error;
    }

    /**
     * The new task reports to the caller's own callback, not to a TokenRefreshCallback, so a
     * second 4014 reaches the caller without another refresh. The inner task class needs the
     * manager instance, hence accountManager.new.
     */
    public void retryQueryAfterRefresh(int code, String statusMsg, WALoginResult result)
    {
        // Token refreshed, query again
        AccountManager.QueryBoundAccountsTask task = tokenRefreshCallback.accountManager
                .new QueryBoundAccountsTask(tokenRefreshCallback.callback);
        task.execute(tokenRefreshCallback.excludeGuest);
    }

    public void forwardError(final int code, final String message,
                             WALoginResult data, final Throwable throwable)
    {
        // The refresh's own code, message and throwable are ignored here.
        if (tokenRefreshCallback.callback != null)
            tokenRefreshCallback.callback.onError(this.code, this.message, result, error);
    }

    @Override
    public void onSuccess(int code, String statusMsg, Object result)
    {
        retryQueryAfterRefresh(code, statusMsg, (WALoginResult) result);
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable)
    {
        forwardError(code, message, (WALoginResult) data, throwable);
    }

    @Override
    public void onCancel()
    {
        if (tokenRefreshCallback.callback != null)
            tokenRefreshCallback.callback.onCancel();
    }
}
