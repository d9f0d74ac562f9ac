/*
 * Runs on a Looper thread and turns ProductQueryTask's messages into either another product query
 * or a final answer to the caller.
 */
package com.wa.sdk.google.pay;

import android.os.Handler;
import android.os.Message;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.google.GooglePayTags;

import java.util.HashMap;

class ProductQueryHandler extends Handler {
    final WACallback callback;

    ProductQueryHandler(GoogleIab owner, WACallback callback) {
        // The no-argument Handler constructor binds to the creating thread's Looper, so this must
        // be built on a thread that has one.
        super();
        this.owner = owner;
        this.callback = callback;
    }

    final GoogleIab owner;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // 1 means retry: the count grows by one and getProducts runs again with the same
            // callback.
            case 1:
                owner.queryRetryCount++;
                owner.getProducts(callback);
                return;
            // -1 means retries ran out: the caller still gets success 200, with an empty map
            // instead of products.
            case -1:
                owner.queryRetryCount = 0;
                owner.productsReady = false;
                LogUtil.d(GooglePayTags.TAG, "GoogleIab", "Get Google Product Fail!");
                callback.onSuccess(200, "not find google product info", new HashMap<>());
                return;
            default:
                owner.queryRetryCount = 0;
                owner.productsReady = false;
                LogUtil.d(GooglePayTags.TAG, "GoogleIab", "get google product fail default!");
                callback.onError(404, "not find product info", null, null);
        }
    }
}
