package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In's entry point (Google Sign-In can't be had here): the client, and
 * the account that the sign-in screen's result carries.
 */
public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(StandInSignInActivity.EXTRA_ID)) {
            return Tasks.forException(new IllegalStateException("Google sign-in returned no account"));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(StandInSignInActivity.EXTRA_ID),
                data.getStringExtra(StandInSignInActivity.EXTRA_EMAIL),
                data.getStringExtra(StandInSignInActivity.EXTRA_NAME),
                data.getStringExtra(StandInSignInActivity.EXTRA_ID_TOKEN)));
    }
}
