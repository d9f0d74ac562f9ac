package com.wa.sdk.wa.pay;

import static com.wa.sdk.wa.pay.PayChecks.order;
import static com.wa.sdk.wa.pay.PayChecks.prefs;
import static com.wa.sdk.wa.pay.PayChecks.status;
import static com.wa.sdk.wa.social.GameSession.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.wa.social.GameSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayReportRetryTest {

    /** Holds the game's activity, which the SDK keeps only weakly. */
    private GameSession session;

    @Test
    public void aReportThatFailsIsKeptAndSentAgainUnlessItsPurchaseIsAWeekOld() throws Exception {
        session = GameSession.start().loginAndEnterGame(0);
        GameSdkActivity game = session.game();
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        game.pay("coins_60", "reported later");
        GameSession.idle();
        background.runAll();
        String orderId = order("reported later").getString("orderId");
        // a report of last week's purchase, left by an earlier session
        JSONObject lastWeek = new JSONObject(new WAPayReportBean("GOOGLE", "1", "s1", "WA-LAST-WEEK", 990000, 990000, 60, "Coins", 2).toJSON())
                .put("purchaseTime", System.currentTimeMillis() - Duration.ofDays(8).toMillis());
        prefs("wa_iab_report_cache").edit().putString("WA-LAST-WEEK", lastWeek.toString()).commit();

        // the server goes down while Google Play answers and both reports are sent
        SdkServer.stop();
        GameSession.idle();
        WAIPay pay = WAComponentFactory.createComponent("WINGA", "PAY");
        pay.reportPurchaseResult(WAPayReportBean.fromJSON(lastWeek.toString()), true, null);
        background.runAll();
        SdkServer.start();
        ShadowPausedAsyncTask.overrideExecutor(null);
        GameSession.idle();
        assertTrue(prefs("wa_iab_report_cache").contains(orderId));
        assertFalse(prefs("wa_iab_report_cache").contains("WA-LAST-WEEK"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> status("reported later") == 3 && !prefs("wa_iab_report_cache").contains(orderId));
    }
}
