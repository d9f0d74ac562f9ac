package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's store configuration (Play Billing can't be had here).
 */
public final class BillingConfig {

    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
