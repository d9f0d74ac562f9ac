package com.wa.sdk.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Gives each test a freshly initialized WASdkProperties (the singleton outlives a test otherwise).
 */
public final class SdkTestSupport {

    /**
     * Initializes a new WASdkProperties from the manifest, with its HTTP_BASE_URL meta-data
     * replaced by baseUrl when that isn't null.
     */
    public static WASdkProperties initialize(String baseUrl) throws Exception {
        Field instance = WASdkProperties.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        if (baseUrl != null) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString("com.wa.sdk.HTTP_BASE_URL", baseUrl);
        }
        WASdkProperties.getInstance().initialize(app);
        return WASdkProperties.getInstance();
    }
}
