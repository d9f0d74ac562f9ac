/*
 * Drives a Google purchase: it tracks a ghw_initiated_payment event, creates an SDK order through
 * owner.waPay.createOrder with the product's Google price, then copies the order data into
 * skuDetails and calls owner.launchBillingFlow. If launching throws, a failed WAPurchaseResult is
 * reported through GooglePayReporter.reportPurchase. Order-creation errors become a
 * WAPurchaseResult carrying whatever order data came back, and cancels are forwarded to the
 * caller's callback.
 */
package com.wa.sdk.google.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.google.GooglePayTags;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 下单并发起谷歌支付
 */

class PurchaseCallback implements WACallback {

    final GoogleIab owner;
    final Activity activity;
    /**
     * Read for price, currency and SKU throughout; after order success it also carries the order
     * fields, so later reads of getOrderId see the SDK order id.
     */
    final SkuDetails skuDetails;
    final String productId;
    /**
     * Sent to createOrder and put into failure results; the billing flow itself is launched with
     * the extInfo returned in the order result.
     */
    final String extInfo;
    final WACallback callback;

    PurchaseCallback(GoogleIab owner, Activity activity, SkuDetails skuDetails, String productId,
                     String extInfo, WACallback callback) {
        this.owner = owner;
        this.activity = activity;
        this.skuDetails = skuDetails;
        this.productId = productId;
        this.extInfo = extInfo;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, String message, Object object) {
        onOrderCreated(code, message, (WAPurchaseResult) object);
    }

    public void onOrderCreated(int code, String message, final WAPurchaseResult result) {
        // Tracked before the order is created, so the event is recorded even when order creation
        // later fails.
        Map<String, Object> defaultValues = new HashMap<String, Object>();
        defaultValues.put("paymentType", "GOOGLE");
        new WAEvent.Builder().
                setDefaultEventName("ghw_initiated_payment").
                setDefaultEventValues(defaultValues).build().track(activity);

        // Stays 0 if the getter throws; the price is in micros, so a 0.99 price is 990000.
        long priceAmountMicros = 0L;
        try {
            priceAmountMicros = skuDetails.getPriceAmountMicros();
        } catch (NumberFormatException e) {
        }

        // 下单
        owner.waPay.createOrder("GOOGLE", productId, priceAmountMicros, skuDetails.getPriceCurrencyCode(), extInfo, "", new WACallback() {
            // Each createOrder outcome is routed to a typed handler, casting the object to
            // WAPayOrderResult.
            @Override
            public void onSuccess(int code, String message, Object object) {
                handleOrderCreated(code, message, (WAPayOrderResult) object);
            }

            public void handleOrderCreated(int code, String message, WAPayOrderResult orderResult) {
                // Order data is copied into the shared skuDetails before launching, so
                // launchBillingFlow receives the order id and virtual-coin values.
                skuDetails.setDefaultCurrency(orderResult.getDefaultCurrency());
                skuDetails.setDefaultAmountMicro(orderResult.getDefaultAmountMicro());
                skuDetails.setVirtualCoinAmount(orderResult.getVirtualCoinAmount());
                skuDetails.setVirtualCurrency(orderResult.getVirtualCurrency());
                skuDetails.setOrderId(orderResult.getOrderId());
                // A throw from launchBillingFlow is caught here; the caller's callback is not
                // called directly on this path, only reportPurchase is.
                try {
                    // 使用下单成功的返回值发起支付
                    owner.launchBillingFlow(activity, productId, skuDetails, orderResult.getExtInfo(), callback);
                } catch (Exception e) {
                    LogUtil.e(GooglePayTags.TAG, "GoogleIab", "" + LogUtil.getStackTrace(e));
                    WAPurchaseResult result = new WAPurchaseResult();
                    // Code 400 with the order-creation message, not the exception's message; the
                    // exception itself only goes to the log.
                    result.setCode(400);
                    result.setMessage(message);
                    result.setPlatform("GOOGLE");
                    result.setWAProductId(productId);
                    result.setOrderId(orderResult.getOrderId());
                    result.setDefaultCurrency(orderResult.getDefaultCurrency());
                    result.setDefaultAmountMicro(orderResult.getDefaultAmountMicro());
                    result.setVirtualCoinAmount(orderResult.getVirtualCoinAmount());
                    result.setVirtualCurrency(orderResult.getVirtualCurrency());
                    result.setExtInfo(extInfo);
                    result.setSku(skuDetails.getSku());
                    // skuDetails.getOrderId() returns the SDK order id copied in above, so
                    // PlatformOrderId equals OrderId here.
                    result.setPlatformOrderId(skuDetails.getOrderId());
                    String roleId = WASdkProperties.getInstance().getUserId();
                    String serverId = WASdkProperties.getInstance().getServerId();
                    // Reported with the current SDK user and server ids and the SDK order id.
                    GooglePayReporter.getInstance().reportPurchase(roleId, serverId, orderResult.getOrderId(), null, result, true, null);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(final int code, String message, Object object, final Throwable throwable) {
                handleOrderError(code, message, (WAPayOrderResult) object, throwable);
            }

            // orderResult may be null when no order was made, so order fields are copied only if
            // present; SKU, product id and the original extInfo are always set. Nothing is built
            // when callback is null.
            public void handleOrderError(final int code, String message, WAPayOrderResult orderResult, final Throwable throwable) {
                if (callback != null) {
                    WAPurchaseResult result = new WAPurchaseResult();
                    result.setCode(code);
                    result.setMessage(message);
                    result.setPlatform("GOOGLE");
                    if (orderResult != null) {
                        result.setOrderId(orderResult.getOrderId());
                        result.setDefaultCurrency(orderResult.getDefaultCurrency());
                        result.setDefaultAmountMicro(orderResult.getDefaultAmountMicro());
                        result.setVirtualCoinAmount(orderResult.getVirtualCoinAmount());
                        result.setVirtualCurrency(orderResult.getVirtualCurrency());
                    }
                    result.setExtInfo(extInfo);
                    result.setSku(skuDetails.getSku());
                    result.setWAProductId(productId);
                    callback.onError(code, message, result, throwable);
                }
            }
        });
    }

    @Override
    public void onCancel() {
        // A cancel before ordering is forwarded; no order or event is created.
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, Object object, Throwable error) {
        onOrderError(code, message, (WAPurchaseResult) object, error);
    }

    /**
     * Errors before ordering pass through unchanged, with the incoming WAPurchaseResult as is.
     */
    public void onOrderError(int code, String message, WAPurchaseResult purchaseResult, Throwable error) {
        if (callback != null) {
            callback.onError(code, message, purchaseResult, error);
        }
    }
}
