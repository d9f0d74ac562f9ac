package com.wa.sdk.wa;

import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;

/**
 * Numbers the tracked events: one counter for the events, one for the session events. Both are
 * kept in prefs, so the numbers keep rising across launches and the server can order events
 * replayed from the disk cache.
 */
public class EventOrderManager {

    private static final String KEY_EVENT_ORDER = "wa_sdk_track_event_order";
    private static final String KEY_SESSION_EVENT_ORDER = "wa_sdk_track_session_event_order";

    private static final EventOrderManager INSTANCE = new EventOrderManager();

    private WASharedPrefHelper prefHelper;

    public static EventOrderManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (null == prefHelper) {
            prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        }
    }

    public synchronized String getEventOrder() {
        return next(KEY_EVENT_ORDER);
    }

    public synchronized String getSessionEventOrder() {
        return next(KEY_SESSION_EVENT_ORDER);
    }

    private String next(String key) {
        long order = prefHelper.getLong(key, 0L) + 1;
        prefHelper.saveLong(key, order);
        return String.valueOf(order);
    }
}
