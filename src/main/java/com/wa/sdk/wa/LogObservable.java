/*
 * Sends log messages to each registered observer, last to first, cast to CharSequenceHandler.
 * Event messages go to onInput, and general messages go to onClear under a lock on the observer
 * list.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.observer.WAObservable;

public class LogObservable extends WAObservable {
    public void notifyEventLogged(CharSequence msg) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            ((CharSequenceHandler) mObservers.get(i)).onInput(msg);
        }
    }

    public void notifyGeneralLogged(CharSequence msg) {
        synchronized(mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                ((CharSequenceHandler) mObservers.get(i)).onClear(msg);
            }
        }
    }

}
