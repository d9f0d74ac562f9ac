/*
 * WASdkException subclass whose only constructor just forwards the message.
 */
package com.wa.sdk.wa;

public class NamedTag extends WASdkException {
    public NamedTag(String message) {
        super(message);
    }
}
