/*
 * Keeps a list of observers without duplicates; each method here locks the list itself, so a
 * subclass walking mObservers should hold the same lock to stay consistent with registration.
 */
package com.wa.sdk.common.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of observers; subclasses walk {@link #mObservers} to notify them.
 */
public class WAObservable<T> {

    protected final List<T> mObservers = new ArrayList<>();

    public void registerObserver(T observer) {
        synchronized (mObservers) {
            // Null and an observer already present (by equals) are ignored, so each observer is
            // told once per notification.
            if (observer != null && !mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    /**
     * Removing an observer that is not in the list does nothing.
     */
    public void unregisterObserver(T observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    public boolean containsObserver(T observer) {
        synchronized (mObservers) {
            return mObservers.contains(observer);
        }
    }

    public void unregisterAll() {
        synchronized (mObservers) {
            mObservers.clear();
        }
    }
}
