package com.wa.sdk.af;

/**
 * Log tags of the AppsFlyer module: a fixed one, and one that WAAFCore rebuilds from the module
 * version when it initializes.
 */
public abstract class AfConstants {

    public static final String TAG = "WASDK_APPSFLYER";

    public static String tag = "WASDK_" + AfConstants2.version;
}
