package com.wa.sdk.google;

/**
 * Log tag of the Google module's sign-in, game services and order lookup.
 */
public abstract class LogTag {

    public static final String TAG = "WASDK_GOOGLE";
}
