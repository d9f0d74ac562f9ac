/*
 * Continues a purchase after looking up a SKU: found details are passed to owner.payWithProduct
 * along with the captured activity, developer payload and extra data. A missing product or a
 * lookup error reaches the caller as an error and is written to the pay log as a SKU not found in
 * the Google console; a cancel is forwarded and logged.
 */
package com.wa.sdk.google.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;

/**
 * 代理回调
 * 根据sku 查询商品信息
 */
class SkuLookupCallback implements WACallback {

    final GoogleIab owner;
    final WACallback callback;
    final String sku;
    final Activity activity;
    final String developerPayload;
    final String extraData;

    SkuLookupCallback(GoogleIab owner, WACallback callback, String sku, Activity activity,
                               String developerPayload, String extraData) {
        this.owner = owner;
        this.callback = callback;
        this.sku = sku;
        this.activity = activity;
        this.developerPayload = developerPayload;
        this.extraData = extraData;
    }

    @Override
    public void onSuccess(int code, String message, Object object) {
        prepareSkuDetails(code, message, (SkuDetails) object);
    }

    public void prepareSkuDetails(int code, String message, SkuDetails skuDetails) {
        // A successful lookup can still return null details; that case becomes error 400 and stops
        // before paying.
        if (skuDetails == null) {
            if (callback != null) {
                callback.onError(400, "sku dose not exits", null, null);
            }
            PayLogger.log("Purchase", "Product dose not exists: sku id(" + sku + ") not found on Google web console");
            return;
        }
        owner.payWithProduct(activity, developerPayload, skuDetails, extraData, callback);
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
        PayLogger.log("Purchase", "Payment canceled!");
    }

    @Override
    public void onError(int code, String message, Object object, Throwable error) {
        onSkuError(code, message, (SkuDetails) object, error);
    }

    /**
     * The lookup's code and message go to the caller with a null result, and the log names the SKU
     * as missing whatever the error was.
     */
    public void onSkuError(int code, String message, SkuDetails skuDetails, Throwable error) {
        if (callback != null) {
            callback.onError(code, message, null, error);
        }
        PayLogger.log("Purchase", "Product dose not exists: sku id(" + sku + ") not found on Google web console");
    }
}
