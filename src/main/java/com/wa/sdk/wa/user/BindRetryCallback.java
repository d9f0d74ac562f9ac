/*
 * Finishes the token refresh that BindForwardCallback starts for a bind. A successful refresh
 * repeats executeBind with the stored request and login values; a failed refresh reaches the
 * caller's onError with the refresh's code and message.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

/** Retry user action after refresh token success*/
class BindRetryCallback implements WACallback {

    final BindForwardCallback forwardCallback;

    /* package */BindRetryCallback(BindForwardCallback forwardCallback)
    {
        this.forwardCallback = forwardCallback;
    }

    public void retryBind(int code, String statusMsg, WALoginResult result)
    {
        // Token refreshed, bind again
        BindAccountCallback callback = forwardCallback.bindAccountCallback;
        // The retry hands the caller's callback straight to executeBind instead of a new
        // BindForwardCallback, so a second 4014 goes to the caller and no further refresh follows.
        callback.accountManager.executeBind(callback.userId, callback.preUserId, callback.prePlatform,
                callback.platform, forwardCallback.platformToken, forwardCallback.platformUserId,
                callback.extra, callback.callback);
    }

    public void forwardError(int code, String message, WALoginResult result, Throwable throwable)
    {
        // The refresh's data and throwable are not passed on.
        if (forwardCallback.bindAccountCallback.callback != null)
        {
            forwardCallback.bindAccountCallback.callback.onError(code, message, null, null);
        }
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        retryBind(code, message, (WALoginResult) result);
    }

    @Override
    public void onError(int code, String message, Object result, Throwable throwable) {
        forwardError(code, message, (WALoginResult) result, throwable);
    }

    @Override
    public void onCancel()
    {
        if (forwardCallback.bindAccountCallback.callback != null)
            forwardCallback.bindAccountCallback.callback.onCancel();
    }
}
