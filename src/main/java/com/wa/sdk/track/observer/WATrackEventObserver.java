package com.wa.sdk.track.observer;

import com.wa.sdk.track.model.WAEvent;

/**
 * Told about each tracked event: first as the WAEvent given, then as the request built from it.
 * Both do nothing unless overridden.
 */
public abstract class WATrackEventObserver {

    public void onGhwEventTrack(WAEvent event) {
    }

    /**
     * @param event the channel's own event object, built from a WAEvent
     */
    public void onGhwEventTrack(Object event) {
    }
}
