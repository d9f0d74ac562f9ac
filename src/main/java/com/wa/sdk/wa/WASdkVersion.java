package com.wa.sdk.wa;

/**
 * The SDK's version, sent with every request and event. WASdkCore.initialize sets it again.
 */
public class WASdkVersion {

    public static String SDK_VER = "5.3.0_WINGA5.3.0";
}
