/*
 * Stand-in for the AppsFlyer SDK's deep link (com.appsflyer.deeplink.DeepLink), which can't be
 * had here: the parameters of the link that opened the app.
 */
package com.appsflyer.deeplink;

import org.json.JSONObject;

public class DeepLink {

    private final JSONObject clickEvent;

    public DeepLink(JSONObject clickEvent) {
        this.clickEvent = clickEvent;
    }

    /** null when the link doesn't say whether it was deferred. */
    public Boolean isDeferred() {
        return clickEvent.has("is_deferred") ? clickEvent.optBoolean("is_deferred") : null;
    }

    public String getDeepLinkValue() {
        return getStringValue("deep_link_value");
    }

    public String getStringValue(String key) {
        return clickEvent.has(key) ? clickEvent.optString(key) : null;
    }

    @Override
    public String toString() {
        return clickEvent.toString();
    }
}
