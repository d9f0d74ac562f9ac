package com.wa.sdk.wa;

/**
 * Unchecked exception carrying a detail message.
 */
public abstract class WASdkException extends RuntimeException {

    /**
     * Abstract, so only subclasses are thrown; unchecked, so callers need not declare it.
     */
    public WASdkException(String detailMessage) {
        super(detailMessage);
    }
}
