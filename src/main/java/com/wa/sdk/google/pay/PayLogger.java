/*
 * Sends one Google payment log line, tagged GOOGLE, to the pay component from WAComponentFactory;
 * does nothing when that component is missing.
 */
package com.wa.sdk.google.pay;

import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.pay.WAIPay;

/**
 * 支付日志上报
 */

public abstract class PayLogger {

    public static void log(String event, String detail) {
        WAIPay waIPay = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (waIPay == null) {
            return;
        }
        waIPay.payLog("GOOGLE", event, detail);
    }
}
