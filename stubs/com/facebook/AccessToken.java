package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken (the SDK can't be had here): the signed-in
 * Facebook user's token. None is current until a stand-in sign-in sets one.
 */
public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
