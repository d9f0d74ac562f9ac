/*
 * Immutable answer: all three values are fixed at construction. HttpRequest.httpPostRequest builds
 * one with T as String, the body text, which is empty when the server sent no body.
 */
package com.wa.sdk.common.http;

/**
 * An HTTP answer: status code and message, and the body.
 */
public class HttpResult<T> {

    private final int responseCode;
    private final String responseMessage;
    private final T responseData;

    public HttpResult(int responseCode, String responseMessage, T responseData) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.responseData = responseData;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public T getResponseData() {
        return responseData;
    }
}
