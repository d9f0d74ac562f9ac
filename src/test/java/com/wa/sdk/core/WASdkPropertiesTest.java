package com.wa.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WASdkPropertiesTest {

    @Test
    public void initializeReadsManifestAndComponentConfig() throws Exception {
        WASdkProperties properties = SdkTestSupport.initialize(null);

        assertTrue(properties.isInitialized());
        assertEquals("local-app-id", properties.getSdkAppId());
        assertEquals("local-app-key", properties.getSdkAppKey());
        assertEquals("http://localhost:47680/sdkapi", properties.getSdkRequestBaseUrl());
        assertEquals("5.3.0", properties.getSdkFingerId());
        assertEquals("com.wa.sdk.google.pay.WAGooglePay", properties.getComponent("GOOGLE", "PAY").getClassName());
        assertTrue(properties.isComponentSupported("GUEST", "USR"));
        assertFalse(properties.isComponentSupported("QQ", "USR"));
        assertEquals(2, properties.getComponentsByModule("TRA").size());
    }
}
