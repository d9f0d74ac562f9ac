package com.wa.sdk.track;

import android.content.Context;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.model.WAEvent;

import java.util.Set;

/**
 * Static facade over the tracking ("TRA") components.
 */
public final class WATrackProxy {

    /**
     * Sends the event to each registered tracking channel it is not disabled for, in the
     * registry's platform order.
     */
    public static void trackEvent(Context context, WAEvent event) {
        Set<String> platforms = WASdkProperties.getInstance().getComponentsByModule("TRA").keySet();
        if (platforms.isEmpty()) {
            LogUtil.e("WA_INTERFACE_5.3.0", "track module not found!");
            return;
        }
        for (String plaf : platforms) {
            if (!event.isChannelEnabled(plaf)) {
                continue;
            }
            WAITrack track = WAComponentFactory.createComponent(plaf, "TRA");
            if (null != track) {
                track.trackEvent(context, event);
            }
        }
    }
}
