package com.wa.sdk.user.observer;

import com.wa.sdk.user.model.WALoginResult;

/**
 * Hears the user module's events. Every method does nothing; an observer overrides the ones it
 * needs.
 */
public class WAUserObserver {

    public void onLoginResult(int code, String message, WALoginResult loginResult) {
    }

    public void onLogout() {
    }

    public void onUpdateGameUserId(String gameUserId) {
    }

    public void onFirstEnterGame() {
    }
}
