/*
 * Holds an APK's package name, version and signatures, set one field at a time; until set,
 * versionCode stays 0 and the other fields stay null.
 */
package com.wa.sdk.common.bean;

import android.content.pm.Signature;

/**
 * Package name, version and signatures read from an APK file (WAUtil.getAPKInfo).
 */
public class WAApkInfo {

    private Signature[] signatures;
    private String packageName;
    private int versionCode;
    private String versionName;

    public void setSignatures(Signature[] signatures) {
        this.signatures = signatures;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
