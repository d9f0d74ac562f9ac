package com.wa.sdk.af.track;

import android.content.Context;

import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;

/**
 * The AppsFlyer tracking component (APPSFLYER / TRA): hands each event to AfTrackManager, which
 * maps the SDK's event and parameter names to AppsFlyer's.
 */
public class WAAFTrack extends WAITrack {

    @Override
    public void trackEvent(Context context, WAEvent event) {
        AfTrackManager.getInstance().trackEvent(context, event);
    }
}
