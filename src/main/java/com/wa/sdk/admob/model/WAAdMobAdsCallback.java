package com.wa.sdk.admob.model;

/**
 * Hears a full-screen ad's events. Every method does nothing; a caller overrides the ones it
 * needs.
 */
public class WAAdMobAdsCallback {

    public void onAdShowed() {
    }
}
