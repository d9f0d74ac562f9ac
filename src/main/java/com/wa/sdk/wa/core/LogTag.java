/*
 * Sends a single install_campaign event carrying the installer package and the first install time.
 * A flag in the wa_sdk_config preferences stops it from being sent again, and the singleton itself
 * holds no state.
 */
package com.wa.sdk.wa.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.SdkConstants;

/**
 * Reports where the app was installed from (the install campaign) once per install, as an event
 * of the SDK's tracking, after the online parameters have loaded.
 */
public class LogTag {

    private static LogTag instance;

    private LogTag() {
    }

    public static LogTag getInstance() {
        // Locking on the class makes simultaneous first calls share one instance.
        synchronized (LogTag.class) {
            if (instance == null) {
                instance = new LogTag();
            }
            return instance;
        }
    }

    public void reportInstallCampaign(Context context) {
        WASharedPrefHelper prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        // The flag is checked first, so once the event is reported the package manager is not
        // queried again.
        if (prefHelper.getBoolean("wa_sdk_install_campaign_reported", false)) {
            return;
        }
        String installer = "";
        long firstInstallTime = 0;
        try {
            PackageManager pm = context.getPackageManager();
            String source = pm.getInstallerPackageName(context.getPackageName());
            // The installer name can be null, for example when no installer was recorded; it is
            // sent as an empty string.
            installer = source == null ? "" : source;
            firstInstallTime = pm.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            // On failure the event is still sent, with "" and 0 as its values.
            LogUtil.w(SdkConstants.logTag, "LogTag", "install source unknown: " + e);
        }
        new WAEvent.Builder()
                .setDefaultEventName("install_campaign")
                .addDefaultEventValue("installer", installer)
                .addDefaultEventValue("firstInstallTime", firstInstallTime)
                .build()
                .track(context);
        // The flag is saved only after track() returns, so an exception while building or tracking
        // leaves it unset and the next call tries again.
        prefHelper.saveBoolean("wa_sdk_install_campaign_reported", true);
    }
}
