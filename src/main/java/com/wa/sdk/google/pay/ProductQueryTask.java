/*
 * Posts a retry (1) or give-up (-1) message to the handler once, then cancels its Timer so it
 * never repeats.
 */
package com.wa.sdk.google.pay;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 谷歌商品列表获取计时器
 *
 *
 */
class ProductQueryTask extends TimerTask {

    final Handler handler;
    final Timer timer;
    final GoogleIab owner;

    ProductQueryTask(GoogleIab owner, Handler handler, Timer timer) {
        this.owner = owner;
        this.handler = handler;
        this.timer = timer;
    }

    @Override
    public void run() {
        // Counts 0 to 10 post 1 and the handler raises the count, so after 11 retries the run that
        // sees 11 posts -1.
        if (owner.queryRetryCount > 10) {
            handler.sendEmptyMessage(-1);
            timer.cancel();
        } else {
            handler.sendEmptyMessage(1);
            timer.cancel();
        }
    }
}
