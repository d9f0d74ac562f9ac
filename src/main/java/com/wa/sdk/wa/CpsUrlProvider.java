/*
 * Fetches the CPS download URL by loading the online SDK parameters and passing the outcome to the
 * caller's callback. An anonymous WACallback adapts the untyped loader callbacks: success forwards
 * only the URL read from the WAParameterResult, errors forward code, message and throwable with a
 * null payload, and cancel is passed straight through.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

/**
 * Provides CPS 下载链接
 * <p>
 * Reads the CPS download url from the parameters loaded by {@link WASdkOnlineParameter}
 */
public class CpsUrlProvider {

    private CpsUrlProvider() {
    }

    /**
     * Instances come only from this factory, because the constructor is private.
     */
    public static CpsUrlProvider create() {
        return new CpsUrlProvider();
    }

    /**
     * A null wrappedCallback is allowed: the parameters still load, but every outcome is dropped.
     */
    public void fetchCpsDownloadUrl(WACallback wrappedCallback) {
        WASdkOnlineParameter.getInstance().loadParameters(new WACallback() {
            public void handleSuccess(int code, String msg, WAParameterResult obj) {
                if (wrappedCallback != null) {
                    wrappedCallback.onSuccess(code, msg, obj.getCpsDownloadUrl());
                }
            }

            @Override
            public void onCancel() {
                if (wrappedCallback != null) {
                    wrappedCallback.onCancel();
                }
            }

            @Override
            public void onError(int code, String msg, Object obj, Throwable t) {
                handleError(code, msg, (WAParameterResult) obj, t);
            }

            @Override
            public void onSuccess(int code, String msg, Object obj) {
                handleSuccess(code, msg, (WAParameterResult) obj);
            }

            public void handleError(int code, String msg, WAParameterResult obj, Throwable t) {
                if (wrappedCallback != null) {
                    wrappedCallback.onError(code, msg, null, t);
                }
            }
        });
    }
}
