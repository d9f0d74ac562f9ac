/*
 * Provides the tracking component: events and the event observable go to the EventTracker
 * singleton, and one LoginTrackImpl is created lazily and shared.
 */
package com.wa.sdk.wa.track;

import android.content.Context;

import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.track.observer.WATrackEventObservable;
import com.wa.sdk.wa.LoginTrackImpl;

public class WASdkTrack extends WAITrack {
    /**
     * Static and volatile, so double-checked locking publishes a fully built instance shared by
     * every WASdkTrack.
     */
    private static volatile LoginTrackImpl loginTrackInstance;

    @Override
    public WATrackEventObservable getTrackEventObservable() {
        return EventTracker.getInstance().getObservable();
    }

    @Override
    public void trackEvent(Context context, WAEvent waEvent) {
        // The context argument is ignored.
        EventTracker.getInstance().track(waEvent);
    }


    @Override
    public LoginTrackImpl getLoginTrackInstance() {
        if (loginTrackInstance == null) {
            synchronized (LoginTrackImpl.class) {
                // The second check stops two threads that both saw null from creating two
                // instances.
                if (loginTrackInstance == null) {
                    loginTrackInstance = new LoginTrackImpl();
                }
            }
        }
        return loginTrackInstance;
    }
}
