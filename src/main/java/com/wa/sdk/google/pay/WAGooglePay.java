/*
 * Hands every pay call to the single GoogleIab instance, so initialization, purchase and the
 * channel product list all reach one shared object that keeps the billing state between calls.
 */
package com.wa.sdk.google.pay;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;

import java.util.List;

/**
 * The GOOGLE pay component: Google Play purchases through GoogleIab, reported by
 * GooglePayReporter (which GoogleIab.init starts).
 */
public class WAGooglePay extends WAIPay {

    @Override
    public void initialize(Context context, WACallback<WAResult> callback) {
        GoogleIab.getInstance().init(context, callback);
    }

    @Override
    public void pay(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback) {
        GoogleIab.getInstance().pay(activity, productId, extInfo, callback);
    }

    @Override
    public void fetchProductInformationForIds(List<WASdkPayChannel> channels) {
        // Passes this channel's SDK products on to GoogleIab; the method has no callback, so the
        // caller learns nothing of the outcome here.
        GoogleIab.getInstance().setChannelProducts(channels);
    }
}
