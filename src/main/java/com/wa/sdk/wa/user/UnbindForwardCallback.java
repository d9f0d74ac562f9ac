/*
 * Passes the unbind task's result to the caller's callback kept in UnbindAccountCallback. Code
 * 4014 is not passed on; it triggers the manager's token refresh with an UnbindRetryCallback that
 * holds the original error.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

/** Forward unbind results, refreshing the token when it expired*/
class UnbindForwardCallback implements WACallback {

    final UnbindAccountCallback unbindCallback;

    /* package */UnbindForwardCallback(UnbindAccountCallback unbindCallback)
    {
        this.unbindCallback = unbindCallback;
    }


    public void forwardSuccess(int code, String message, WAResult data)
    {
        if (unbindCallback.callback != null)
        {
            unbindCallback.callback.onSuccess(code, message, data);
        }
    }

    public void forwardError(final int code, final String message, WAResult data, final Throwable throwable)
    {
        if (4014 == code)
        {
            // The stored code, message, data and throwable are what the caller receives if the
            // refresh fails; on a successful refresh the unbind is sent again.
            final WACallback retryCallback = new UnbindRetryCallback(this,
                    code, message, data, throwable);
            unbindCallback.accountManager.refreshToken(retryCallback);
        }
        else
        {
            if (unbindCallback.callback != null)
            {
                unbindCallback.callback.onError(code, message, data, throwable);
            }
        }
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        forwardSuccess(code, message, (WAResult) result);
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable) {
        forwardError(code, message, (WAResult) data, throwable);
    }

    @Override
    public void onCancel()
    {
        if (unbindCallback.callback != null)
            unbindCallback.callback.onCancel();
    }
}
