package com.wa.sdk.google;

import com.wa.sdk.WASdkInterfaceVersion;

/**
 * The SDK version that the Google module sends (and signs) as "sdkVer".
 */
public abstract class SdkVersionInfo {

    public static final String VERSION = WASdkInterfaceVersion.BUILD;
}
