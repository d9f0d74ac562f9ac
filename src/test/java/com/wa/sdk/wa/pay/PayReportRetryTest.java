/*
 * Checks that the Google Play report cache keeps a failed report for a later retry but drops one
 * whose purchase is eight days old. A pay is made with background tasks held, and a report dated
 * eight days back is seeded in wa_iab_report_cache. Both reports are then sent while the server
 * address is unreachable. Afterwards the fresh order's id is still cached and the old one is gone.
 * A minute of looper time then lets the kept report go out, ending with the order at status 3 and
 * the cache free of it.
 */
package com.wa.sdk.wa.pay;

import static com.peldenia.ddtank.GameTestSupport.GUEST;
import static com.peldenia.ddtank.GameTestSupport.UNREACHABLE;
import static com.peldenia.ddtank.GameTestSupport.game;
import static com.peldenia.ddtank.GameTestSupport.idle;
import static com.peldenia.ddtank.GameTestSupport.loggedIn;
import static com.peldenia.ddtank.GameTestSupport.order;
import static com.peldenia.ddtank.GameTestSupport.orderStatus;
import static com.peldenia.ddtank.GameTestSupport.prefs;
import static com.peldenia.ddtank.GameTestSupport.sdkServerAt;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayReportBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PayReportRetryTest {

    @Test
    public void aReportThatFailsIsKeptAndSentAgainUnlessItsPurchaseIsAWeekOld() throws Exception {
        loggedIn(GUEST);
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        game().pay("coins_60", "reported later");
        idle();
        // Runs the pay's held background work while the server is still reachable, so the order
        // exists and its orderId can be read.
        background.runAll();
        String orderId = order("reported later").getString("orderId");
        // a report of last week's purchase, left by an earlier session
        JSONObject lastWeek = new JSONObject(new WAPayReportBean("GOOGLE", "1", "s1", "WA-LAST-WEEK", 990000, 990000, 60, "Coins", 2).toJSON())
                .put("purchaseTime", System.currentTimeMillis() - Duration.ofDays(8).toMillis());
        prefs("wa_iab_report_cache").edit().putString("WA-LAST-WEEK", lastWeek.toString()).commit();

        // the server goes down while Google Play answers and both reports are sent
        sdkServerAt(UNREACHABLE + "/sdkapi");
        // Lets Google Play's answer to the fresh pay run on the main looper; its report waits in
        // the paused executor.
        idle();
        WAIPay pay = WAComponentFactory.createComponent("WINGA", "PAY");
        // Hands the seeded report to the pay component directly, so it is sent in the same
        // unreachable window as the fresh order's report.
        pay.reportPurchaseResult(WAPayReportBean.fromJSON(lastWeek.toString()), true, null);
        // Both sends run now against the unreachable address and fail.
        background.runAll();
        sdkServerAt(null);
        ShadowPausedAsyncTask.overrideExecutor(null);
        idle();
        assertTrue(prefs("wa_iab_report_cache").contains(orderId));
        assertFalse(prefs("wa_iab_report_cache").contains("WA-LAST-WEEK"));

        // A minute of looper time lets any delayed retry fire. The wait then needs both the
        // order's status 3 and its id gone from the cache.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitUntil(() -> orderStatus("reported later") == 3 && !prefs("wa_iab_report_cache").contains(orderId));
    }
}
