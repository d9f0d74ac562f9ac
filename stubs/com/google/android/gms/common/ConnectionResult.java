package com.google.android.gms.common;

import android.app.Activity;

/**
 * Stand-in for Google Play services' connection result (Play services can't be had here): an
 * error code, with no resolution.
 */
public final class ConnectionResult {

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
        throw new IllegalStateException("no resolution");
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + mErrorCode + "}";
    }
}
