/*
 * Adapts the server login's callback to the caller's callback. Payloads are cast to WALoginResult
 * and passed on, a success without a payload becomes a 400 "Unknown error", and error payloads are
 * marked with the GOOGLE platform.
 */
package com.wa.sdk.google;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

class GoogleLoginCallback implements WACallback {
    final GoogleLogin googleLogin;
    final WACallback wrapped;

    GoogleLoginCallback(GoogleLogin googleLogin, WACallback wrapped)
    {
        this.googleLogin = googleLogin;
        this.wrapped = wrapped;
    }

    @Override
    public void onError(int resultCode, String resultMsg, Object extra, Throwable t) {
        // The extra object has to be a WALoginResult or null, otherwise the cast throws
        // ClassCastException.
        this.deliverError(resultCode, resultMsg, (WALoginResult) extra, t);
    }

    @Override
    public void onSuccess(int resultCode, String resultMsg, Object extra) {
        this.deliverResult(resultCode, resultMsg, (WALoginResult) extra);
    }

    @Override
    public void onCancel() {
        if (wrapped != null) {
            wrapped.onCancel();
        }
    }

    public void deliverResult(int resultCode, String resultMsg, WALoginResult extra){
        if (wrapped != null) {
            // Turns a success with no result object into an error, so the caller never gets
            // onSuccess with a null result.
            if(extra == null)
                wrapped.onError(400, "Unknown error", null, null);
            else
                wrapped.onSuccess(resultCode, resultMsg, extra);
        }
    }

    public void deliverError(int resultCode, String resultMsg, WALoginResult extra, Throwable t){
        if (wrapped != null) {
            if (extra != null) {
                // Marks the failing result as coming from Google before it reaches the caller.
                extra.setPlatform("GOOGLE");
                extra.setPlatformUserId(extra.getPlatformUserId());
                extra.setPlatformToken(extra.getPlatformToken());
            }
            wrapped.onError(resultCode, resultMsg, extra, t);
        }
    }
}
