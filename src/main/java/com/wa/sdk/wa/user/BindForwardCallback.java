/*
 * Sits between BindAccountTask and the caller's WABindCallback, passing on success, progress and
 * cancel unchanged. It keeps the platform token and platform user id from the login so a bind
 * failing with code 4014 can be repeated: the manager refreshes the token and BindRetryCallback
 * calls executeBind again.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;

class BindForwardCallback implements WABindCallback {

    final BindAccountCallback bindAccountCallback;
    /**
     * Kept only for the retry after a token refresh; the rest of the bind request is read from
     * bindAccountCallback.
     */
    final String platformToken;
    final String platformUserId;

    /* package  */BindForwardCallback(BindAccountCallback bindAccountCallback, String platformToken, String platformUserId)
    {
        this.bindAccountCallback = bindAccountCallback;
        this.platformToken = platformToken;
        this.platformUserId = platformUserId;
    }

    public void forwardSuccess(int code, String statusMsg, WABindResult result)
    {
        if (bindAccountCallback.callback != null)
        {
            bindAccountCallback.callback.onSuccess(code, statusMsg, result);
        }
    }

    public void forwardBindingAccount(final String access_token, final String platform)
    {
        if (bindAccountCallback.callback != null)
        {
            bindAccountCallback.callback.onBindingAccount(access_token, platform);
        }
    }

    @Override
    public void onCancel()
    {
        if (bindAccountCallback.callback != null)
            bindAccountCallback.callback.onCancel();
    }

    @Override
    public void onSuccess(int code, String statusMsg, WABindResult result)
    {
        forwardSuccess(code, statusMsg, result);
    }

    @Override
    public void onLoginAccount(String platform)
    {
        if (bindAccountCallback.callback != null)
            bindAccountCallback.callback.onLoginAccount(platform);
    }

    @Override
    public void onBindingAccount(String access_token, String platform)
    {
        forwardBindingAccount(access_token, platform);
    }

    @Override
    public void onError(final int code, final String message, WABindResult data, final Throwable throwable)
    {
        // Token expired: refresh it, then bind again
        if (4014 == code)
        {
            // When a refresh starts the error is not passed on; the caller hears from the retried
            // bind or from the refresh failure instead.
            final WACallback retryCallback = new BindRetryCallback(this);
            bindAccountCallback.accountManager.refreshToken(retryCallback);
        }
        else if (bindAccountCallback.callback != null)
        {
            bindAccountCallback.callback.onError(code, message, data, throwable);
        }
    }
}
