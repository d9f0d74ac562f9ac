package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check (Play services can't be had here): the
 * Play stand-ins in stubs/ are always there.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
