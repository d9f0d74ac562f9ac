package com.wa.sdk.wa;

/**
 * Checked exception for a request that could not reach the server or got no usable answer,
 * carrying a message and the underlying cause.
 */
public class NetworkException extends Exception {

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
