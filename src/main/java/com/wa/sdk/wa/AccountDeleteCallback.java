/*
 * Handles the answer to the account-deletion reminder that a 4084 reply triggers. It keeps the
 * original request and its result. On success it asks AccountDeletionManager to revoke the
 * deletion for the stored userId. On cancel it reports the stored failure.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

import java.util.HashMap;

class AccountDeleteCallback implements WACallback {

    final WAUserDao.UserApiTask httpTask;
    final String userId;
    final String url;
    final HashMap params;
    final WACallback callback;
    final WAResult result;

    AccountDeleteCallback(WAUserDao.UserApiTask httpTask, String userId, String url, HashMap params, WACallback callback, WAResult result) {
        this.httpTask = httpTask;
        this.userId = userId;
        this.url = url;
        this.params = params;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void onError(int code, String message, Object data, Throwable tr) {

    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        // LoginRetryCallback later resends the url and params stored here once the revoke
        // succeeds.
        AccountDeletionManager.getInstance().
                revokeDeletion(userId, new LoginRetryCallback(this));
    }

    @Override
    public void onCancel() {
        // 用户取消了账号删除，执行原始失败回调
        if (callback != null) {
            // The stored 4084 result is passed to the caller unchanged as the error.
            int errorCode = result.getCode();
            String errorMsg = result.getMessage();
            callback.onError(errorCode, errorMsg, result, null);
        }
    }
}
