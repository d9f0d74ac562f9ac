package com.wa.sdk.google.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Ends the pay lock that GoogleIab.startPayLock starts: message 256, sent delayed by the
 * "wa_sdk_pay_order_delay" seconds, releases it on the main thread.
 */
class PayLockHandler extends Handler {

    final GoogleIab owner;

    PayLockHandler(GoogleIab owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 256) {
            owner.releasePayLock();
        }
    }
}
