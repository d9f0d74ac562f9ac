package com.wa.sdk.firebase;

import com.wa.sdk.WASdkInterfaceVersion;

/**
 * Constants of the push module.
 */
public final class PushConstants {

    /**
     * The SDK version sent, and signed, with each push request.
     */
    public static final String SDK_VERSION = WASdkInterfaceVersion.BUILD;

    private PushConstants() {
    }
}
