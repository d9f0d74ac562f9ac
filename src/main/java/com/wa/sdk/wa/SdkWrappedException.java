package com.wa.sdk.wa;

/**
 * Checked exception carrying a message and the underlying cause.
 */
public class SdkWrappedException extends Exception {

    public SdkWrappedException(String message, Throwable cause) {
        super(message, cause);
    }
}
