package com.wa.sdk.common.model;

/**
 * A callback whose methods do nothing until overridden, for callers that want one outcome only.
 */
public class WACommCallback<T> implements WACallback<T> {

    @Override
    public void onSuccess(int code, String message, T result) {
    }

    @Override
    public void onError(int code, String message, T result, Throwable throwable) {
    }

    @Override
    public void onCancel() {
    }
}
