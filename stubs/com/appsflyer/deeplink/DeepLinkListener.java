/*
 * Stand-in for the AppsFlyer SDK's deep-link listener (com.appsflyer.deeplink.DeepLinkListener),
 * which can't be had here.
 */
package com.appsflyer.deeplink;

public interface DeepLinkListener {

    void onDeepLinking(DeepLinkResult result);
}
