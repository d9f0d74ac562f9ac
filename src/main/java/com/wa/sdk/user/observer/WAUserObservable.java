package com.wa.sdk.user.observer;

import com.wa.sdk.common.observer.WAObservable;
import com.wa.sdk.user.model.WALoginResult;

import java.util.function.Consumer;

/**
 * Hands each user event to every registered WAUserObserver, last registered first, so an
 * observer may unregister itself from its callback.
 */
public class WAUserObservable extends WAObservable<WAUserObserver> {

    public void notifyLoginResult(int code, String message, WALoginResult loginResult) {
        forEachObserver(o -> o.onLoginResult(code, message, loginResult));
    }

    public void notifyLogout() {
        forEachObserver(WAUserObserver::onLogout);
    }

    public void notifyUpdateGameUserId(String gameUserId) {
        forEachObserver(o -> o.onUpdateGameUserId(gameUserId));
    }

    public void notifyFirstEnterGame() {
        forEachObserver(WAUserObserver::onFirstEnterGame);
    }

    private void forEachObserver(Consumer<WAUserObserver> event) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            event.accept(mObservers.get(i));
        }
    }
}
