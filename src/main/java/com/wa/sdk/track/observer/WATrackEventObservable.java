/*
 * Passes tracked events to each observer in the inherited mObservers list.
 */
package com.wa.sdk.track.observer;

import com.wa.sdk.common.observer.WAObservable;
import com.wa.sdk.track.model.WAEvent;

/**
 * Hands tracked events to the registered WATrackEventObservers.
 */
public class WATrackEventObservable extends WAObservable<WATrackEventObserver> {

    public void notifyTrackWAEvent(WAEvent event) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                // The argument's static type is WAEvent, so this calls the WAEvent overload of
                // onGhwEventTrack.
                mObservers.get(i).onGhwEventTrack(event);
            }
        }
    }

    public void notifyTrackEvent(Object event) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                // The static type here is Object, so Java picks the Object overload at compile
                // time. This holds even when a WAEvent is passed, which then never reaches
                // onGhwEventTrack(WAEvent).
                mObservers.get(i).onGhwEventTrack(event);
            }
        }
    }
}
