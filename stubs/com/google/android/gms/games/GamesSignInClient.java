package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Games' sign-in client (see PlayGames): signing in always succeeds and is
 * remembered.
 */
public class GamesSignInClient {

    private final Context context;

    GamesSignInClient(Context context) {
        this.context = context;
    }

    public Task<AuthenticationResult> signIn() {
        PlayGames.playerId(context);
        PlayGames.prefs(context).edit().putBoolean("signed_in", true).apply();
        return Tasks.forResult(new AuthenticationResult(true));
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.isSignedIn(context)));
    }
}
