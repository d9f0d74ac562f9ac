package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The server's answer to a purchase report. Order status: 1 paid, 2 failed, 3 canceled, 4 the
 * report itself failed.
 */
public class WAPayReportResult extends WAResult {

    private int orderStatus;
    /**
     * 1: the payment event must not be sent for this order.
     */
    private int noPostEvent;

    /**
     * The order status to report for a purchase result code: 200 paid, -100 canceled, any other
     * code failed.
     */
    public static int fromPayStatus(int payCode) {
        switch (payCode) {
            case 200:
                return 1;
            case -100:
                return 3;
            default:
                return 2;
        }
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getNoPostEvent() {
        return noPostEvent;
    }

    public void setNoPostEvent(int noPostEvent) {
        this.noPostEvent = noPostEvent;
    }
}
