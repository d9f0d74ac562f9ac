/*
 * Passes one report outcome to each observer in the inherited mObservers list.
 */
package com.wa.sdk.pay.observer;

import com.wa.sdk.common.observer.WAObservable;
import com.wa.sdk.pay.model.WAPayReportBean;

/**
 * Hands each purchase report's outcome to the registered WAPayReportObservers.
 */
public class WAPayReportObservable extends WAObservable<WAPayReportObserver> {

    public void notifyReportSuccess(WAPayReportBean bean) {
        synchronized (mObservers) {
            // Walks from the last index to the first while holding the mObservers lock. Each
            // observer in the list therefore gets the call once, in reverse list order.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onReportSuccess(bean);
            }
        }
    }

    public void notifyReportError(WAPayReportBean bean, boolean retryOnFailure) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                // retryOnFailure is passed to each observer unchanged.
                mObservers.get(i).onReportError(bean, retryOnFailure);
            }
        }
    }
}
