/*
 * Connects the reporter to user events: on first entering the game it runs the unconsumed-purchase
 * pass once the reporter is initialized, and after login result 200 it runs the blocking server
 * product sync on a new thread.
 */
package com.wa.sdk.google.pay;

import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.observer.WAUserObserver;

class PayUserObserver extends WAUserObserver {

    final GooglePayReporter owner;

    PayUserObserver(GooglePayReporter context) {
        owner = context;
    }

    @Override
    public void onFirstEnterGame() {
        if (owner.initialized) {
            owner.queryUnconsumedPurchases();
        }
    }

    @Override
    public void onLoginResult(int operateType, String action, WALoginResult loginResult) {
        switch (operateType) {
            case 200:
                new Thread(() -> owner.syncFinishedProducts()).start();
                break;
            default:
                break;
        }
    }
}
