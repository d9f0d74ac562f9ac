/*
 * Passes consent-management events to AfTrackManager. Enabling the CMP turns on TCF data
 * collection, while a consent update or disabling the CMP both start tracking; the consent flag
 * itself is only logged.
 */
package com.wa.sdk.af.cmp;

import com.wa.sdk.af.AfConstants;
import com.wa.sdk.af.track.AfTrackManager;
import com.wa.sdk.cmp.WAICmpVendor;
import com.wa.sdk.common.utils.LogUtil;

public class WAAFCmpVendor extends WAICmpVendor {

    @Override
    public void updateConsent(boolean consentUser) {
        LogUtil.v(AfConstants.TAG, "AppsFlyer updateConsent ... " + consentUser);
        AfTrackManager.getInstance().startTracking2();
    }

    @Override
    public void onEnableCmp() {
        LogUtil.v(AfConstants.TAG, "AppsFlyer onEnableCmp ...");
        AfTrackManager.getInstance().enableTcfDataCollection();
    }

    @Override
    public void onDisableCmp() {
        LogUtil.v(AfConstants.TAG, "AppsFlyer onDisableCmp ...");
        AfTrackManager.getInstance().startTracking2();
    }
}
