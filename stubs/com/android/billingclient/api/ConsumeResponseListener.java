package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's consume listener (Play Billing can't be had here).
 */
public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
