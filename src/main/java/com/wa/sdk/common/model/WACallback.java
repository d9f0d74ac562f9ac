package com.wa.sdk.common.model;

/**
 * The SDK's result callback: exactly one of the three methods is called per request.
 */
public interface WACallback<T> {

    void onSuccess(int code, String message, T result);

    void onError(int code, String message, T result, Throwable throwable);

    void onCancel();
}
