package com.wa.sdk.common.model;

/**
 * The outcome of a runtime permission request: one flag per permission asked for.
 */
public interface WAPermissionCallback {

    void onRequestPermissionResult(String[] permissions, boolean[] grantResults);

    void onCancel();
}
