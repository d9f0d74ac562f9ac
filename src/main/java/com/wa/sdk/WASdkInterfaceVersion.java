/*
 * Holds the interface version string embedded in WAConstants.TAG; it cannot be instantiated.
 */
package com.wa.sdk;

public class WASdkInterfaceVersion {
    public static final String BUILD = "5.3.0";

    private WASdkInterfaceVersion() {

    }
}
