/*
 * Each shadowed callback only records its name and arguments, in call order, through
 * GameSide.received; nothing is passed on to game code.
 */
package com.fenvotix.gamesdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native library behind {@link JniCallback}: under Robolectric (the host
 * that runs this program here) each native callback lands in {@link GameSide}.
 */
@Implements(JniCallback.class)
public class JniCallbackGameSide {

    @Implementation
    protected static void nativeGetProductDetailsCallback(boolean isSuccess, String params) {
        GameSide.received("nativeGetProductDetailsCallback", isSuccess, params);
    }

    @Implementation
    protected static void nativeInitSdkCallback(boolean isSuccess) {
        GameSide.received("nativeInitSdkCallback", isSuccess);
    }

    @Implementation
    protected static void nativeLoginCallback(boolean isSuccess, String peldeniaPlayerId, String channelPlayerId,
                                              String token, String params, String extraParams) {
        GameSide.received("nativeLoginCallback", isSuccess, peldeniaPlayerId, channelPlayerId, token, params, extraParams);
    }

    @Implementation
    protected static void nativeLogoutSdkCallback(boolean isSuccess) {
        GameSide.received("nativeLogoutSdkCallback", isSuccess);
    }

    @Implementation
    protected static void nativePayCallback(boolean isSuccess) {
        GameSide.received("nativePayCallback", isSuccess);
    }

    @Implementation
    protected static void nativeBindingToPlatformCallback(boolean isSuccess, String params) {
        GameSide.received("nativeBindingToPlatformCallback", isSuccess, params);
    }

    @Implementation
    protected static void nativeQueryBindedAccountCallback(boolean isSuccess, String params) {
        GameSide.received("nativeQueryBindedAccountCallback", isSuccess, params);
    }

    @Implementation
    protected static void nativeUnBindAccountCallback(boolean isSuccess) {
        GameSide.received("nativeUnBindAccountCallback", isSuccess);
    }

    @Implementation
    protected static void nativeSwitchAccountCallback() {
        GameSide.received("nativeSwitchAccountCallback");
    }
}
