package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's pending purchases option (Play Billing can't be had here): the
 * stand-in makes no pending purchase.
 */
public final class PendingPurchasesParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
