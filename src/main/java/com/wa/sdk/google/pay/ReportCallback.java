/*
 * Turns the SDK server's answer to a purchase report into the caller's final outcome, keyed on the
 * order status, and updates purchaseResult's code to match each failure it reports. When the
 * report itself fails, the earlier purchase code decides whether the caller still sees success.
 * Nothing is changed when callback is null.
 */
package com.wa.sdk.google.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;

/**
 * 上报回调处理
 *
 */
class ReportCallback implements WACallback {

    final GoogleIab owner;
    final WACallback callback;
    final WAPurchaseResult purchaseResult;

    ReportCallback(GoogleIab owner, WACallback callback, WAPurchaseResult purchaseResult) {
        this.owner = owner;
        this.callback = callback;
        this.purchaseResult = purchaseResult;
    }

    @Override
    public void onSuccess(int code, String msg, Object object) {
        onReportResult(code, msg, (WAPayReportResult) object);
    }

    /**
     * Expects a non-null result; status 1 gives success 200 leaving purchaseResult's code as is, 4
     * gives -508, 3 a cancel, and anything else 400.
     */
    public void onReportResult(int code, String msg, WAPayReportResult result) {
        if (1 == result.getOrderStatus()) {
            if (callback != null) {
                callback.onSuccess(200, "Purchase success: " + result.getMessage(), purchaseResult);
            }
        } else if (4 == result.getOrderStatus()) {
            if (callback != null) {
                purchaseResult.setCode(-508);
                callback.onError(-508, "Report order error: " + result.getMessage(), purchaseResult, null);
            }
        } else if (3 == result.getOrderStatus()) {
            if (callback != null) {
                callback.onCancel();
            }
        } else {
            if (callback != null) {
                purchaseResult.setCode(400);
                callback.onError(400, "Purchase failed: " + result.getMessage(), purchaseResult, null);
            }
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, Object object, Throwable error) {
        onReportError(code, message, (WAPayReportResult) object, error);
    }

    public void onReportError(int code, String message, WAPayReportResult result, Throwable error) {
        // A code of 200 means the purchase had succeeded, so it is still reported as success with
        // -507; with a null result and message "timeout" this yields onSuccess(-507, "Purchase
        // success: timeout").
        if (200 == purchaseResult.getCode()) {
            if (callback != null) {
                purchaseResult.setCode(-507);
                callback.onSuccess(-507,
                        "Purchase success: " + ((result != null)? result.getMessage() : message), purchaseResult);
            }
        } else {
            if (callback != null) {
                // purchaseResult keeps the incoming code while the callback receives 400.
                purchaseResult.setCode(code);
                callback.onError(400,
                        "Purchase failed: " + (result != null? result.getMessage() : message), purchaseResult, null);
            }
        }
    }
}
