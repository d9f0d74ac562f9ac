package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's store configuration request (Play Billing can't be had here).
 */
public final class GetBillingConfigParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public GetBillingConfigParams build() {
            return new GetBillingConfigParams();
        }
    }
}
