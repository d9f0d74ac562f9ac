/*
 * Declares static native methods, implemented in a native library, through which the results of
 * SDK operations such as init, login, logout, payment, product lookup, account binding and account
 * switching are passed to native code, mostly as a success flag plus optional string payloads.
 */
package com.fenvotix.gamesdk;

public class JniCallback {
    public static native void nativeGetProductDetailsCallback(boolean isSuccess, String params);

    public static native void nativeInitSdkCallback(boolean isSuccess);

    public static native void nativeLoginCallback(boolean isSuccess, String peldeniaPlayerId, String channelPlayerId, String token, String params, String extraParams);


    public static native void nativeLogoutSdkCallback(boolean isSuccess);

    public static native void nativePayCallback(boolean isSuccess);

    public static native void nativeBindingToPlatformCallback(boolean isSuccess, String params);

    public static native void nativeQueryBindedAccountCallback(boolean isSuccess, String params);

    public static native void nativeUnBindAccountCallback(boolean isSuccess);

    public static native void nativeSwitchAccountCallback();
}
