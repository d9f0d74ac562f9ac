/*
 * Listens to the pay component's report results to decide when a Google purchase may be consumed:
 * after a successful report of an order with status 1, or after a failed report that waited for
 * reward when the purchase is over a week old. Either way the purchase is queued on the reporter
 * and its bean stored for the payment event.
 */
package com.wa.sdk.google.pay;

import com.android.billingclient.api.Purchase;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.observer.WAPayReportObserver;

class PayReportObserver extends WAPayReportObserver {

    final GooglePayReporter owner;

    PayReportObserver(GooglePayReporter reporter) {
        owner = reporter;
    }

    @Override
    protected void onReportError(WAPayReportBean bean, boolean isWaitReward) {
        if (bean != null && "GOOGLE".equals(bean.getPlatform()) && isWaitReward) {
            long currentTime = System.currentTimeMillis();
            long purchaseTime = bean.getPurchaseTime();
            // 604800000 ms is 7 × 24 × 60 × 60 × 1000.
            if (currentTime - purchaseTime > 604800000l) { //超过一周的订单直接消耗
                Purchase purchase = (Purchase) bean.getExtra("extra_google_purchase");
                if (purchase != null) {
                    owner.enqueueConsume(purchase);
                    owner.pendingReportBeans.put(bean.getPlatformOrderId(), bean);
                }
            }
        }
    }

    @Override
    protected void onReportSuccess(WAPayReportBean bean) {
        if (bean != null && "GOOGLE".equals(bean.getPlatform())) {
            Purchase purchase = (Purchase) bean.getExtra("extra_google_purchase");
            //已发放成功消耗
            if (purchase != null && 1 == bean.getOrderStatus()) {
                owner.enqueueConsume(purchase);
                owner.pendingReportBeans.put(bean.getPlatformOrderId(), bean);
            }
        }
    }
}
