/*
 * Resumes a purchase that waited on billing setup: it keeps the original pay request and, when
 * initialization succeeds, hands it back to owner.pay unchanged. Cancel and error from
 * initialization both reach the caller as error -502 "Google in-app billing unusable" with no
 * result or throwable, and each also writes a pay log entry.
 */
package com.wa.sdk.google.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.google.GooglePayTags;

/**
 * 谷歌支付初始化回调
 */
class BillingInitCallback implements WACallback {

    final GoogleIab owner;
    final Activity activity;
    final String productId;
    final String payload;
    final WACallback callback;

    BillingInitCallback(GoogleIab owner, Activity activity, String productId, String payload, WACallback callback) {
        this.owner = owner;
        this.activity = activity;
        this.productId = productId;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, String message, Object obj) {
        onInitSuccess(code, message, (WAResult) obj);
    }

    /**
     * Passes the values captured at construction, so the pay call sees exactly the original
     * request.
     */
    public void onInitSuccess(int code, String message, WAResult result) {
        LogUtil.w(GooglePayTags.TAG, "GoogleIab", "pay init billing success");
        owner.pay(activity, productId, payload, callback);
    }

    @Override
    public void onCancel() {
        LogUtil.w(GooglePayTags.TAG, "GoogleIab", "pay init billing cancel");
        if (callback != null) {
            callback.onError(-502, "Google in-app billing unusable", null, null);
        }
        PayLogger.log("Purchase", "Google billing service unusable");

    }

    @Override
    public void onError(int code, String message, Object obj, Throwable error) {
        onInitError(code, message, (WAResult) obj, error);
    }

    /**
     * The init code and message only reach the debug log; the caller always gets -502, so an init
     * error 3 still arrives as -502.
     */
    public void onInitError(int code, String message, WAResult result, Throwable error) {
        LogUtil.w(GooglePayTags.TAG, "GoogleIab", "pay init billing error:" + code + ".." + message);
        if (callback != null) {
            callback.onError(-502, "Google in-app billing unusable", null, null);
        }
        PayLogger.log("Purchase", "Google billing service unusable");
    }
}
