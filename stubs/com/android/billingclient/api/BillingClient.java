/*
 * Answers each billing call from PlayStore and posts every callback to the main looper. Unlike the
 * library, it never calls onBillingServiceDisconnected.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Google Play Billing's client (Play Billing can't be had here): the members the
 * SDK calls. It answers from {@link PlayStore}: the products listed there, the purchases made
 * through it, and every purchase unpaid unless a test switched the store to paid. Listeners are
 * called on the main thread, as the library does.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private int state = ConnectionState.DISCONNECTED;

    private BillingClient(Builder builder) {
        packageName = builder.context.getPackageName();
        listener = builder.listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Unlike the library's build, which throws when pending purchases were not enabled or no
         * purchases listener was set, this build checks nothing.
         */
        public BillingClient build() {
            return new BillingClient(this);
        }
    }

    public int getConnectionState() {
        return state;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        state = ConnectionState.CONNECTING;
        MAIN.post(() -> {
            if (state == ConnectionState.CONNECTING) {
                state = ConnectionState.CONNECTED;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    /** Every feature the SDK asks about (product details) is supported. */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** The store's country is the device's. */
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener configListener) {
        BillingConfig config = new BillingConfig(Locale.getDefault().getCountry());
        MAIN.post(() -> configListener.onBillingConfigResponse(new BillingResult(BillingResponseCode.OK, ""), config));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        List<String> unfetched = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            ProductDetails details = PlayStore.listing(product.getProductId());
            if (details != null) {
                found.add(details);
            } else {
                unfetched.add(product.getProductId());
            }
        }
        MAIN.post(() -> detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(found, unfetched)));
    }

    /** The purchases owned and not consumed yet. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> owned = PlayStore.owned(packageName);
        MAIN.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }

    /**
     * Shows no purchase screen: the purchase is answered at once, unpaid (as if the user left the
     * screen) unless {@link PlayStore#answerPaid} is set, then paid.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.getProductDetails();
        Purchase purchase = null;
        BillingResult result;
        if (details == null) {
            result = new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "No product details");
        } else if (!PlayStore.answerPaid) {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "No payment was taken");
        } else if ((purchase = PlayStore.buy(packageName, details.getProductId(), params.getObfuscatedAccountId(),
                params.getObfuscatedProfileId())) == null) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
        } else {
            result = new BillingResult(BillingResponseCode.OK, "");
        }
        List<Purchase> purchases = purchase == null ? null : Collections.singletonList(purchase);
        MAIN.post(() -> listener.onPurchasesUpdated(result, purchases));
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        int code = PlayStore.consume(params.getPurchaseToken()) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        MAIN.post(() -> consumeListener.onConsumeResponse(new BillingResult(code, ""), params.getPurchaseToken()));
    }
}
