/*
 * Checks that a product bought by a logged-in guest goes through Google Play. While the store
 * refuses, the order reaches status 3 on the GOOGLE channel. Once PlayStore.answerPaid is set, a
 * second pay reaches status 1, the game gets exactly one paid callback, and the purchase leaves
 * the owned list. The helpers read the shared received call log and query the billing client the
 * SDK holds, idling the main looper so the asynchronous answer lands before the list is returned.
 */
package com.wa.sdk.wa.pay;

import static com.peldenia.ddtank.GameTestSupport.GUEST;
import static com.peldenia.ddtank.GameTestSupport.game;
import static com.peldenia.ddtank.GameTestSupport.idle;
import static com.peldenia.ddtank.GameTestSupport.loggedIn;
import static com.peldenia.ddtank.GameTestSupport.order;
import static com.peldenia.ddtank.GameTestSupport.orderStatus;
import static com.peldenia.ddtank.GameTestSupport.received;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.wa.sdk.google.pay.GoogleIab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPayTest {

    @Test
    public void aListedProductIsPaidThroughGooglePlayOnlyWhenThePlayStoreTakesThePayment() throws Exception {
        loggedIn(GUEST);
        // Clears the call log left by login, so the paid-callback count below starts from zero.
        received().clear();
        game().pay("coins_60", "unpaid");
        waitUntil(() -> orderStatus("unpaid") == 3);
        assertEquals("GOOGLE", order("unpaid").optString("channel"));

        // a test alone sets the store to take payments
        PlayStore.answerPaid = true;
        // Runs four seconds of the main looper's clock, so any delayed main-thread work from the
        // first pay is done before the second starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(150); // the game drops a pay within 120 ms of the last
        game().pay("coins_60", "paid");
        waitUntil(() -> paidCallbacks() == 1);
        assertEquals(1, orderStatus("paid"));
        waitUntil(() -> ownedPurchases().isEmpty());
        // Checked again after the purchase leaves the owned list, so a second paid callback during
        // that step would still fail the test.
        assertEquals(1, paidCallbacks());
    }

    /** How many times the game was told a purchase was paid. */
    private static long paidCallbacks() {
        return received().stream().filter(call -> call.equals("nativePayCallback(true)")).count();
    }

    private static List<Purchase> ownedPurchases() {
        List<Purchase> owned = new ArrayList<>();
        // The listener fills the list only when the billing client answers; the idle() below lets
        // that answer run, and without it the list would come back empty.
        GoogleIab.getInstance().getBillingClient().queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), (result, purchases) -> owned.addAll(purchases));
        idle();
        return owned;
    }
}
