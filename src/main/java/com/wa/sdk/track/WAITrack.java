package com.wa.sdk.track;

import android.content.Context;

import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.track.observer.WATrackEventObservable;

/**
 * A tracking component: one per channel ("WINGA", "APPSFLYER", ...). Only trackEvent must be
 * overridden.
 */
public abstract class WAITrack {

    /**
     * Sends the event on this channel; the component checks the event's channel settings.
     */
    public abstract void trackEvent(Context context, WAEvent event);

    /**
     * Where the component announces the events it tracks; null when it announces none.
     */
    public WATrackEventObservable getTrackEventObservable() {
        return null;
    }

    /**
     * The login-funnel tracking of this channel; null when it has none.
     */
    public WAILoginTrack getLoginTrackInstance() {
        return null;
    }

    public void setUserId(String userId) {
    }
}
