/*
 * Seeds the AGHANIM report cache with one order and turns on the payment report flag in the SDK
 * config prefs before any login. It then expects login to empty that cache and to produce an
 * AppsFlyer af_purchase log line naming the order.
 */
package com.wa.sdk.wa.pay;

import static com.peldenia.ddtank.GameTestSupport.GUEST;
import static com.peldenia.ddtank.GameTestSupport.loggedIn;
import static com.peldenia.ddtank.GameTestSupport.prefs;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;

import com.wa.sdk.pay.model.WAPayReportBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OutsideOrderReportTest {

    @Test
    public void outsideOrdersLeftInTheCacheAreReportedAtLoginAndTrackedAsPayments() throws Exception {
        // an order paid on the web that the last session could not report yet
        WAPayReportBean outside = new WAPayReportBean("AGHANIM", "", "s1", "WA-OUTSIDE-1", 4990000, 0, 330, "Coins", 1);
        outside.setDefaultCurrency("USD");
        // The cache is keyed by order id, the same id the log assertion looks for at the end.
        prefs("wa_ghgp_report_cache").edit().putString("WA-OUTSIDE-1", outside.toJSON()).commit();
        // Both prefs are written with commit(), which is synchronous, so they are stored before
        // login reads them.
        prefs("wa_sdk_config").edit().putBoolean("wa_sdk_payment_report_flag", true).commit();

        loggedIn(GUEST);
        // An empty cache shows the seeded order was reported and then removed.
        waitUntil(() -> prefs("wa_ghgp_report_cache").getAll().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream()
                .anyMatch(log -> log.msg.startsWith("logEvent af_purchase") && log.msg.contains("WA-OUTSIDE-1")));
    }
}
