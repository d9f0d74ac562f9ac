/*
 * Wraps a caller's WACallback for billing results: each success first asks GooglePayReporter to
 * query unconsumed purchases and then forwards, while cancel and error pass straight through; a
 * null callback is skipped.
 */
package com.wa.sdk.google.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

class BillingCallbackWrapper implements WACallback {

    final GoogleIab owner;
    final WACallback callback;

    BillingCallbackWrapper(GoogleIab owner, WACallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, String message, Object obj) {
        // The cast assumes obj is a WAResult or null; any other type throws ClassCastException
        // before anything is forwarded.
        notifySuccess(code, message, (WAResult) obj);
    }

    public void notifySuccess(int code, String message, WAResult waPurchaseResult) {
        // Runs even when callback is null.
        GooglePayReporter.getInstance().queryUnconsumedPurchases();
        if (callback != null) {
            callback.onSuccess(code, message, waPurchaseResult);
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, Object obj, Throwable error) {
        notifyError(code, message, (WAResult) obj, error);
    }

    public void notifyError(int code, String message, WAResult obj, Throwable error) {
        if (callback != null) {
            callback.onError(code, message, obj, error);
        }
    }
}
