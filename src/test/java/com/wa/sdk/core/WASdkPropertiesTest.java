/*
 * Initialises the SDK without a base URL override and checks what WASdkProperties read from the
 * manifest and component config. This covers the app id and key, the request base URL, the finger
 * id, the pay component's class and which platform and module pairs are supported.
 * WAComponentFactory must then return one shared instance for a supported pair and null for an
 * unsupported one.
 */
package com.wa.sdk.core;

import static com.peldenia.ddtank.GameTestSupport.initializeSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.wa.sdk.common.WAICommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WASdkPropertiesTest {

    @Test
    public void initializeReadsManifestAndComponentConfigWhoseComponentsAreCreatedOnce() throws Exception {
        WASdkProperties properties = initializeSdk(null);

        assertTrue(properties.isInitialized());
        assertEquals("local-app-id", properties.getSdkAppId());
        assertEquals("local-app-key", properties.getSdkAppKey());
        assertEquals("http://localhost:47680/sdkapi", properties.getSdkRequestBaseUrl());
        assertEquals("5.3.0", properties.getSdkFingerId());
        assertEquals("com.wa.sdk.google.pay.WAGooglePay", properties.getComponent("GOOGLE", "PAY").getClassName());
        assertTrue(properties.isComponentSupported("GUEST", "USR"));
        assertFalse(properties.isComponentSupported("QQ", "USR"));
        assertEquals(2, properties.getComponentsByModule("TRA").size());

        Object common = WAComponentFactory.createComponent("WINGA", "CMN");
        assertTrue(common instanceof WAICommon);
        // assertSame rather than assertEquals: a second call must hand back the cached object, not
        // build a new one.
        assertSame(common, WAComponentFactory.createComponent("WINGA", "CMN"));
        assertNull(WAComponentFactory.createComponent("QQ", "USR"));
    }
}
