package com.wa.sdk.common.observer;

import android.net.NetworkInfo;

/**
 * Told by WANetworkManager each time the device's active network changes.
 */
public interface WANetworkObserver {

    void onNetworkStateChanged(boolean networkConnected, NetworkInfo lastNetworkInfo, NetworkInfo currentNetworkInfo);
}
