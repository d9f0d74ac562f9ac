package com.wa.sdk.af;

public abstract class AfConstants2 {

    /**
     * Not final, so code can reassign this version tag at runtime.
     */
    public static String version = "APPSFLYER5.0.0";
}
