package com.wa.sdk.fb.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;

import java.util.UUID;

/**
 * Stand-in for the FACEBOOK user component (the Facebook SDK can't be had here): a login signs in
 * one stand-in Facebook user, making its access token current, then logs in to the WA server with
 * that account the way GoogleLogin does. With isAutoLogin (used when binding an account, and to
 * make a token current for the Facebook features) the caller gets the Facebook account alone.
 */
public class WAFBUser extends WAIUser {

    static final String USER_ID = "standin-facebook-user";

    @Override
    public void initialize(Context context) {
    }

    @Override
    public void login(Activity activity, boolean isAutoLogin, WACallback<WALoginResult> callback, String extInfo) {
        if (!isAutoLogin) {
            LoginTrack.getInstance().ghwInitiatedPlatformLogin(activity, "FACEBOOK");
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            token = new AccessToken("standin-fb-token-" + UUID.randomUUID(), USER_ID);
            AccessToken.setCurrentAccessToken(token);
        }
        if (isAutoLogin) {
            WALoginResult result = new WALoginResult();
            result.setCode(200);
            result.setMessage("Facebook login success");
            result.setPlatform("FACEBOOK");
            result.setPlatformUserId(token.getUserId());
            result.setPlatformToken(token.getToken());
            if (callback != null) {
                callback.onSuccess(200, result.getMessage(), result);
            }
            return;
        }
        LoginTrack.getInstance().ghwPostThirdPartyLogin(activity, "FACEBOOK", "200");
        WAIUser waUser = WAComponentFactory.createComponent("WINGA", "USR");
        if (waUser == null) {
            if (callback != null) {
                callback.onError(400, "Dependence of WA Sdk, you need integrate WA Sdk first", null, null);
            }
            return;
        }
        waUser.loginWA("FACEBOOK", token.getUserId(), token.getToken(), callback, extInfo, "");
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void logout() {
        AccessToken.setCurrentAccessToken(null);
    }
}
