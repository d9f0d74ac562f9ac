package com.wa.sdk.firebase;

/**
 * The log tag of the Firebase module.
 */
public final class LogTag {

    public static final String TAG = "WA_FIREBASE_" + PushConstants.SDK_VERSION;

    private LogTag() {
    }
}
