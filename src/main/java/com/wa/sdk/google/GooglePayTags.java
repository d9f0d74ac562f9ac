package com.wa.sdk.google;

/**
 * Log tag of the Google module's billing.
 */
public abstract class GooglePayTags {

    public static final String TAG = "WASDK_GOOGLE_PAY";
}
