/*
 * Implements the pay component by forwarding each call to a singleton: PayManager for purchases,
 * inventory, order creation and cleanup; WAPayReporter for purchase reports, their memory cache
 * and observers; PayAnalytics for payment logs; and PaymentReportManager for delayed reports of
 * outside orders. The initialize method sets up the analytics, reporter and report-manager
 * singletons with the given context. It then reports success and starts an inventory query.
 */
package com.wa.sdk.wa.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.wa.PayAnalytics;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.PaymentReportManager;

import java.util.Map;

public class WASdkPay extends WAIPay {

    @Override
    public void initialize(Context context, WACallback<WAResult> waCallback) {
        // All three singletons get the context before the callback fires, so a caller reacting to
        // success finds them set up.
        PayAnalytics.getInstance().init(context);
        WAPayReporter.getInstance().initialize(context);
        PaymentReportManager.getInstance().init(context);
        // A null callback is allowed. The 200 success is reported synchronously and does not
        // depend on the inventory query that follows.
        if(waCallback != null){
            String message = "WASdkPay initialize success!";
            waCallback.onSuccess(200, message, new WAResult<>(200, message));
        }

        // Because the callback is null, the query's result is not passed back to the caller of
        // initialize.
        queryInventory(null);
    }

    @Override
    public void initializePayReporter(Context context) {
        // Unlike initialize, only the reporter is set up here; PayAnalytics and
        // PaymentReportManager are left untouched.
        WAPayReporter.getInstance().initialize(context);

    }

    @Override
    public boolean isPayServiceAvailable(Context context) {
        // Availability depends only on whether the factory returns a component for the
        // "WINGA"/"PAY" pair; the context argument is not used.
        WAIPay payService = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        return null != payService;
    }
    @Override
    public void pay(Activity activity, String productId, String ext, WACallback<WAPurchaseResult> callback) {
        LogUtil.d(SdkConstants.logTag, "Call pay product: " + productId + ", ext:" + ext);
        PayManager.getInstance().pay(activity, productId, ext, callback);
    }



    @Override
    public void queryInventory(WACallback<WASkuResult> callback) {
        PayManager.getInstance().queryInventory(callback);
    }


    @Override
    public void onDestroy() {
        PayManager.getInstance().releaseResources();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always returns false, so activity results are never consumed here.
        return false;
    }

    @Override
    public void payLog(String step, String msg, String data) {
        PayAnalytics.getInstance().logPayment(step, msg, data);
    }

    @Override
    public void createOrder(String productName, String currency, long amount, String description,
                            String productCode, String extendInfo, WACallback<WAPayOrderResult> waCallback) {
        // Passes every argument through unchanged and in the same order.
        PayManager.getInstance().createOrderAndPay(productName, currency, amount, description, productCode, extendInfo, waCallback);
    }

    @Override
    public Map<String, WAPayReportBean> getPayReporterMemoryCache() {
        return WAPayReporter.getInstance().getPayReporterMemoryCache();
    }

    @Override
    public void reportPurchaseResult(WAPayReportBean payBean, boolean success, WACallback<WAPayReportResult> callback) {
        WAPayReporter.getInstance().reportPurchase(payBean, success, callback);
    }

    @Override
    public void registerReportPurchaseObserver(WAPayReportObserver observer) {
        WAPayReporter.getInstance().registerReportObserver(observer);
    }

    @Override
    public void unregisterReportPurchaseObserver(WAPayReportObserver observer) {
        WAPayReporter.getInstance().unregisterReportObserver(observer);
    }

    /**
     * 查询第三方推单支付的状态
     */
    @Override
    public void queryReportOutsideOrderDelay() {
        // Only schedules the report; nothing is queried synchronously here.
        PaymentReportManager.getInstance().scheduleDelayedReport();
    }
}
