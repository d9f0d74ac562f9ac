package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's product details listener (Play Billing can't be had here).
 */
public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult);
}
