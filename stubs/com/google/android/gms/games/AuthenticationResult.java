package com.google.android.gms.games;

/**
 * Stand-in for Play Games' AuthenticationResult (see PlayGames).
 */
public class AuthenticationResult {

    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
