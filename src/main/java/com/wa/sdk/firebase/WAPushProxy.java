package com.wa.sdk.firebase;

import com.wa.sdk.firebase.push.PushApi;

/**
 * Static facade over the push module.
 */
public final class WAPushProxy {

    /**
     * The Firebase messaging token of this device; "" until the push module has started and
     * received one.
     */
    public static String getFireabseDeviceToken() {
        return PushApi.getInstance().getDeviceToken();
    }
}
