/*
 * Stand-in for the AppsFlyer SDK's deep-link result (com.appsflyer.deeplink.DeepLinkResult), which
 * can't be had here.
 */
package com.appsflyer.deeplink;

public class DeepLinkResult {

    public enum Status {
        FOUND, NOT_FOUND, ERROR
    }

    public enum Error {
        UNEXPECTED
    }

    private final DeepLink deepLink;
    private final Error error;

    /** FOUND with a link, ERROR with an error, NOT_FOUND with neither. */
    public DeepLinkResult(DeepLink deepLink, Error error) {
        this.deepLink = deepLink;
        this.error = error;
    }

    public Status getStatus() {
        return null != deepLink ? Status.FOUND : null != error ? Status.ERROR : Status.NOT_FOUND;
    }

    public DeepLink getDeepLink() {
        return deepLink;
    }

    public Error getError() {
        return error;
    }

    @Override
    public String toString() {
        return getStatus() + (null != deepLink ? " " + deepLink : "");
    }
}
