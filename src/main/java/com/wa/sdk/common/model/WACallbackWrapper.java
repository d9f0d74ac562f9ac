package com.wa.sdk.common.model;

/**
 * Forwards every outcome to the wrapped callback (which may be null); subclasses override a
 * method to change one outcome and call super to pass it on.
 */
public class WACallbackWrapper<T> implements WACallback<T> {

    private final WACallback<T> mCallback;

    public WACallbackWrapper(WACallback<T> callback) {
        mCallback = callback;
    }

    @Override
    public void onSuccess(int code, String message, T result) {
        if (mCallback != null) {
            mCallback.onSuccess(code, message, result);
        }
    }

    @Override
    public void onError(int code, String message, T result, Throwable throwable) {
        if (mCallback != null) {
            mCallback.onError(code, message, result, throwable);
        }
    }

    @Override
    public void onCancel() {
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }
}
