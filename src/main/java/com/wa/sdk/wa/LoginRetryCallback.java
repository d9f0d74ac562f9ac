/*
 * Receives the outcome of revoking an account deletion for an AccountDeleteCallback. Success
 * resends the original request through a new UserApiTask with the same url, signed params and
 * caller callback. Failure calls the caller's onError with null data, and cancel calls its
 * onCancel.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;

class LoginRetryCallback implements WACallback {

    final AccountDeleteCallback accountDeleteCallback;

    LoginRetryCallback(AccountDeleteCallback accountDeleteCallback) {
        this.accountDeleteCallback = accountDeleteCallback;
    }


    public void onRetryFailed(int code, String message, WAResult data, Throwable tr) {
        // 取消账号删除失败，执行原始失败回调
        if (accountDeleteCallback.callback != null) {
            accountDeleteCallback.callback.onError(code, message, null, null);
        }
    }

    @Override
    public void onError(int code, String message, Object data, Throwable tr) {
        onRetryFailed(code, message, (WAResult) data, tr);
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        WAResult result = (WAResult) data;
        retryLogin(code, message, result);
    }

    public void retryLogin(int code, String message, WAResult data) {
        // 账号删除已取消，重新执行原始请求
        LogUtil.d("WA_INTERFACE_5.3.0", "取消账号删除成功，再次请求进行登录");
        AccountDeleteCallback deleteCallback = accountDeleteCallback;
        // A new task is built because an AsyncTask instance runs only once, and the inner class
        // needs the outer DAO, hence getInstance().new. A repeated 4084 goes through
        // handleDeletedAccount again.
        WAUserDao.UserApiTask retryTask = WAUserDao.getInstance().
                new UserApiTask(deleteCallback.url, deleteCallback.params, deleteCallback.callback);
        retryTask.execute();
    }

    @Override
    public void onCancel() {
        if (accountDeleteCallback.callback != null) {
            accountDeleteCallback.callback.onCancel();
        }
    }
}
