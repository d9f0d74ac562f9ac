package com.wa.sdk.pay.observer;

import com.wa.sdk.pay.model.WAPayReportBean;

/**
 * Told about each purchase report's outcome.
 */
public abstract class WAPayReportObserver {

    /**
     * The server took the report; the bean carries the order status it answered.
     */
    protected abstract void onReportSuccess(WAPayReportBean bean);

    /**
     * @param retryOnFailure whether the failed report is kept and sent again later
     */
    protected abstract void onReportError(WAPayReportBean bean, boolean retryOnFailure);
}
