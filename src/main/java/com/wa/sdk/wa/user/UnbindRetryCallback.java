/*
 * Finishes the token refresh that UnbindForwardCallback starts. A successful refresh sends the
 * same unbind again through executeUnbind, without repeating the bound-account check; a failed
 * refresh reports the original unbind error saved at creation.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WALoginResult;

/** Retry user action after refresh token success*/
class UnbindRetryCallback implements WACallback
{

    final UnbindForwardCallback forwardCallback;

    /**
     * The unbind error that led to the refresh, replayed unchanged when the refresh fails.
     */
    final int code;
    final String message;
    final WAResult result;
    final Throwable error;

    /* package */UnbindRetryCallback(UnbindForwardCallback forwardCallback, int code,
                                     String message, WAResult result, Throwable error)
    {
        this.forwardCallback = forwardCallback;

        this.code = code;
        this.message = message;
        this.result = result;
        this.error = error;
    }

    public void retryUnbind(int code, String statusMsg, WALoginResult result)
    {
        // Token refreshed, unbind again
        UnbindAccountCallback unbind = forwardCallback.unbindCallback;
        // The caller's callback is passed directly, not a new UnbindForwardCallback, so a second
        // 4014 reaches the caller and no further refresh starts.
        unbind.accountManager.executeUnbind(unbind.platform, unbind.platformUserId, unbind.callback);
    }

    public void forwardError(final int code, final String message,
                             WALoginResult data, final Throwable throwable)
    {
        // The refresh's own code, message and throwable are ignored.
        if (forwardCallback.unbindCallback.callback != null)
            forwardCallback.unbindCallback.callback.onError(this.code, this.message, result, error);
    }

    @Override
    public void onSuccess(int code, String statusMsg, Object result)
    {
        retryUnbind(code, statusMsg, (WALoginResult) result);
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable)
    {
        forwardError(code, message, (WALoginResult) data, throwable);
    }

    @Override
    public void onCancel()
    {
        if (forwardCallback.unbindCallback.callback != null)
            forwardCallback.unbindCallback.callback.onCancel();
    }
}
