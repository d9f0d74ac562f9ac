package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's purchase listener (Play Billing can't be had here).
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
