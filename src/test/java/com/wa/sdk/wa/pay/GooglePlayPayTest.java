package com.wa.sdk.wa.pay;

import static com.wa.sdk.wa.pay.PayChecks.order;
import static com.wa.sdk.wa.pay.PayChecks.status;
import static com.wa.sdk.wa.social.GameSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fenvotix.gamesdk.GameSdkActivity;
import com.fenvotix.gamesdk.GameSide;
import com.wa.sdk.google.pay.GoogleIab;
import com.wa.sdk.wa.social.GameSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPayTest {

    /** Holds the game's activity, which the SDK keeps only weakly. */
    private GameSession session;

    private final List<String> received = new ArrayList<>();

    @Test
    public void aListedProductIsPaidThroughGooglePlayOnlyWhenThePlayStoreTakesThePayment() throws Exception {
        session = GameSession.start().loginAndEnterGame(0);
        GameSdkActivity game = session.game();
        GameSide.takeReceived();
        game.pay("coins_60", "unpaid");
        waitFor(() -> status("unpaid") == 3);
        assertEquals("GOOGLE", order("unpaid").optString("channel"));

        // a test alone sets the store to take payments
        PlayStore.answerPaid = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(150); // the game drops a pay within 120 ms of the last
        game.pay("coins_60", "paid");
        waitFor(() -> paidCallbacks() == 1);
        assertEquals(1, status("paid"));
        waitFor(() -> ownedPurchases().isEmpty());
        assertEquals(1, paidCallbacks());
    }

    /** How many times the game was told a purchase was paid. */
    private long paidCallbacks() {
        received.addAll(GameSide.takeReceived());
        return received.stream().filter(call -> call.equals("nativePayCallback(true)")).count();
    }

    private static List<Purchase> ownedPurchases() {
        List<Purchase> owned = new ArrayList<>();
        GoogleIab.getInstance().getBillingClient().queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), (result, purchases) -> owned.addAll(purchases));
        GameSession.idle();
        return owned;
    }
}
