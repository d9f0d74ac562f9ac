package com.wa.sdk.google.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.google.GoogleLogin;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

/**
 * The GOOGLE user component: Google sign-in through GoogleLogin. A login signs in to Google, then
 * to the WA server with the Google account; with isAutoLogin (used when binding an account) the
 * caller gets the Google account alone.
 */
public class WAGoogleUser extends WAIUser {

    @Override
    public void initialize(Context context) {
    }

    @Override
    public void login(Activity activity, boolean isAutoLogin, WACallback<WALoginResult> callback, String extInfo) {
        GoogleLogin.getInstance().signIn(activity, isAutoLogin, callback, extInfo);
    }

    @Override
    public void getAccountInfo(Activity activity, WACallback<WAUser> callback) {
        GoogleLogin.getInstance().getGoogleAccountInfo(callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sign-in results reach GoogleLogin through WACallbackManager.
        return false;
    }

    @Override
    public void logout() {
        GoogleLogin.getInstance().signOut();
    }
}
