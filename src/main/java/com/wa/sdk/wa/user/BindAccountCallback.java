/*
 * Continues a bind once the platform login has finished. It keeps the whole bind request (manager,
 * caller callback, target platform, user id, previous identity and extra) so that
 * BindForwardCallback and BindRetryCallback can rebuild the server call from it. A login success
 * passes the platform token and platform user id to executeBind, wrapped in a BindForwardCallback;
 * a login error or missing result reaches the caller as 400, and a cancel is passed through.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.SdkConstants;

/* package */class BindAccountCallback implements WACallback {

    /**
     * These package fields are read directly by BindForwardCallback and BindRetryCallback;
     * callback is the caller's own WABindCallback and may be null.
     */
    final AccountManager accountManager;
    final WABindCallback callback;
    final String platform;
    final String userId;
    final String preUserId;
    final String prePlatform;
    final String extra;

    /* package  */BindAccountCallback(AccountManager accountManager, WABindCallback callback,
                                      String platform, String userId, String preUserId, String prePlatform, String extra)
    {
        this.accountManager = accountManager;
        this.callback = callback;
        this.platform = platform;
        this.userId = userId;
        this.preUserId = preUserId;
        this.prePlatform = prePlatform;
        this.extra = extra;
    }

    public void bindAfterLogin(int code, String statusMsg, WALoginResult result)
    {
        // The cancel flag is checked first, because cancelBind may have run while the platform
        // login was open; the login's code and message are not used.
        if (accountManager.cancelled)
        {
            if (null != callback)
            {
                callback.onCancel();
            }
        }
        else if (result != null)
        {
            LogUtil.i(SdkConstants.logTag, "WAAccountManager--Binding account/loginAccount platform " + platform
                    + " success.");
            String access_token = result.getPlatformToken();
            String puserId = result.getPlatformUserId();
            BindForwardCallback bindCallback = new BindForwardCallback(this,
                    access_token, puserId);
            accountManager.executeBind(userId, preUserId, prePlatform, platform,
                    access_token, puserId, extra, bindCallback);
        }
        else if (callback != null)
        {
            callback.onError(
                    400,
                    "Binding account failed, loginAccount to account error",
                    null, null);
        }
    }

    public void onLoginError(int code, String statusMsg, WALoginResult data, Throwable throwable)
    {
        // Any login failure is reported as 400; the message ends with the throwable's message when
        // there is one, otherwise with the login's status message.
        if (callback != null)
        {
            callback.onError(
                    400,
                    "Binding account failed, loginAccount to account error:"
                            + (throwable != null ? throwable.getMessage() : statusMsg),
                    null, null);
        }
    }

    @Override
    public void onSuccess(int code, String statusMsg, Object result)
    {
        bindAfterLogin(code, statusMsg, (WALoginResult) result);
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable)
    {
        onLoginError(code, message, (WALoginResult) data, throwable);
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
