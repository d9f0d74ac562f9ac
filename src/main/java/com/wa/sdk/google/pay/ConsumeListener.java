/*
 * Handles Google Play's reply to consuming one purchase from GooglePayReporter's queue, and keeps
 * that queue moving through owner.consuming and owner.consumeNextPurchase. A consumed purchase is
 * tracked as a payment event; a failed one is retried once if the billing client is connected.
 */
package com.wa.sdk.google.pay;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.google.GooglePayTags;

/**
 * 谷歌支付消耗回调监听
 */
class ConsumeListener implements ConsumeResponseListener {

    final GooglePayReporter owner;
    final Purchase purchase;
    final ConsumeParams params;

    ConsumeListener(GooglePayReporter owner, Purchase purchase, ConsumeParams params) {
        this.owner = owner;
        this.purchase = purchase;
        this.params = params;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // Response code 0 is BillingResponseCode.OK; consuming is cleared before the next purchase
        // is requested, and the event is tracked after that.
        if (billingResult.getResponseCode() == 0) {
            owner.consuming = false;
            LogUtil.d(GooglePayTags.TAG, "谷歌支付消耗成功: " + purchase.toString());
            owner.consumeNextPurchase();
            owner.trackPaymentEvent(purchase);
        } else {
            LogUtil.e(GooglePayTags.TAG, "谷歌支付消耗异常: " + purchase.toString());
            // Code 8 is ITEM_NOT_OWNED: the purchase is already gone, so the queue advances with
            // no retry and no tracking.
            if (8 == billingResult.getResponseCode()) {
                owner.consuming = false;
                owner.consumeNextPurchase();
                return;
            }
            // 消耗失败, 继续调用消耗
            if (GoogleIab.getInstance().isConnected()) {
                // The single retry reuses the original params; its outcome clears consuming and
                // advances the queue whatever the result, tracking the event only on code 0.
                GoogleIab.getInstance().getBillingClient().consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String s) {
                        owner.consuming = false;
                        if (billingResult.getResponseCode() == 0) {
                            owner.trackPaymentEvent(purchase);
                        }
                        owner.consumeNextPurchase();
                    }
                });
            }
        }
    }
}
