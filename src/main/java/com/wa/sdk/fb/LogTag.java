package com.wa.sdk.fb;

/**
 * Log tag of the Facebook module.
 */
public abstract class LogTag {

    public static final String TAG = "WASDK_FACEBOOK";
}
