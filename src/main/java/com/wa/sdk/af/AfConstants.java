package com.wa.sdk.af;

/**
 * Log tags of the AppsFlyer module: a fixed one, and one that WAAFCore rebuilds from the module
 * version when it initializes.
 */
public abstract class AfConstants {

    public static final String TAG = "WASDK_APPSFLYER";

    /**
     * Not final, so code can reassign this version tag at runtime.
     */
    public static String version = "APPSFLYER5.0.0";

    public static String tag = "WASDK_" + version;
}
