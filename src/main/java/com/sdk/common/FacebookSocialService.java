package com.sdk.common;

/**
 * Facebook state that the game shell shares: while isFacebookLogin is set, the next activity
 * result belongs to a Facebook sign-in and is not handed to the WA SDK.
 */
public class FacebookSocialService {

    public static boolean isFacebookLogin = false;
}
