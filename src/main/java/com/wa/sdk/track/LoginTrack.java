package com.wa.sdk.track;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;

/**
 * Entry point of the login-funnel tracking, which the "WINGA" tracking component provides.
 */
public final class LoginTrack {

    /**
     * Stands in when the component is missing: every tracking point is then dropped.
     */
    private static final WAILoginTrack NO_TRACK = new WAILoginTrack() {
    };

    private LoginTrack() {
    }

    public static WAILoginTrack getInstance() {
        WAITrack track = WAComponentFactory.createComponent("WINGA", "TRA");
        WAILoginTrack loginTrack = null == track ? null : track.getLoginTrackInstance();
        if (null == loginTrack) {
            LogUtil.e("WA_INTERFACE_5.3.0", "login track module not found!");
            return NO_TRACK;
        }
        return loginTrack;
    }
}
