package com.wa.sdk.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.wa.sdk.common.WAICommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WAComponentFactoryTest {

    @Test
    public void createsEachRegisteredComponentOnceAndNullForUnknownOnes() throws Exception {
        SdkTestSupport.initialize(null);

        Object common = WAComponentFactory.createComponent("WINGA", "CMN");
        assertTrue(common instanceof WAICommon);
        assertSame(common, WAComponentFactory.createComponent("WINGA", "CMN"));
        assertNull(WAComponentFactory.createComponent("QQ", "USR"));
    }
}
