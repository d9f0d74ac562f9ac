package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's store configuration listener (Play Billing can't be had here).
 */
public interface BillingConfigResponseListener {

    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
