/*
 * Stand-in for the AppsFlyer SDK's in-app event names (com.appsflyer.AFInAppEventType), which
 * can't be had here: only the names the SDK's AppsFlyer module maps to.
 */
package com.appsflyer;

public interface AFInAppEventType {
    String LOGIN = "af_login";
    String INITIATED_CHECKOUT = "af_initiated_checkout";
    String PURCHASE = "af_purchase";
    String LEVEL_ACHIEVED = "af_level_achieved";
}
