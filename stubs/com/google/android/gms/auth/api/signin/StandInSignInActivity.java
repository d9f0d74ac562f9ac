package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Google's sign-in screen (Google Sign-In can't be had here): it signs in one
 * stand-in Google user at once and returns that account, with an id token for the requested
 * server client id.
 */
public class StandInSignInActivity extends Activity {

    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    static final String EXTRA_ID = "id";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_NAME = "displayName";
    static final String EXTRA_ID_TOKEN = "idToken";

    static final String USER_ID = "standin-google-user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String serverClientId = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID);
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_ID, USER_ID)
                .putExtra(EXTRA_EMAIL, "standin.user@example.com")
                .putExtra(EXTRA_NAME, "Stand-in Google User")
                .putExtra(EXTRA_ID_TOKEN, "standin-id-token." + serverClientId + "." + USER_ID));
        finish();
    }
}
