/*
 * Starts the game while the SDK server is unreachable, to test pays that arrive before the game
 * has a catalogue. The first test lets the SDK fill its own product cache. It then checks that a
 * parked pay ends at status 3 with no catalogue callback to the game, and that when two pays come
 * back to back the second gets no order. The second test keeps the server unreachable and expects
 * the parked pay to fail with a false pay callback. Both swap the AsyncTask executor for a paused
 * one, so start-up requests run only on runAll.
 */
package com.wa.sdk.wa.pay;

import static com.peldenia.ddtank.GameTestSupport.GUEST;
import static com.peldenia.ddtank.GameTestSupport.UNREACHABLE;
import static com.peldenia.ddtank.GameTestSupport.await;
import static com.peldenia.ddtank.GameTestSupport.game;
import static com.peldenia.ddtank.GameTestSupport.launchGame;
import static com.peldenia.ddtank.GameTestSupport.logIn;
import static com.peldenia.ddtank.GameTestSupport.order;
import static com.peldenia.ddtank.GameTestSupport.orderStatus;
import static com.peldenia.ddtank.GameTestSupport.received;
import static com.peldenia.ddtank.GameTestSupport.sdkServerAt;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ParkedPayTest {

    @Test
    public void aPayBeforeTheCatalogueCameIsReplayedOnceItComesAndAPayWithin120msOfTheLastIsDropped() throws Exception {
        // the SDK server can't be reached while the game starts: the game gets no catalogue
        PausedExecutorService background = new PausedExecutorService();
        // Holding background tasks lets the unreachable address be set before the start-up
        // requests actually run.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Activity activity = launchGame().get();
        sdkServerAt(UNREACHABLE + "/sdkapi");
        background.runAll();
        // Restoring the address and the real executor lets later requests, including the SDK's own
        // retry, reach the server.
        sdkServerAt(null);
        ShadowPausedAsyncTask.overrideExecutor(null);
        // the SDK retries its own start and gets the catalogue; the game's request is not retried
        waitUntil(() -> !PayManager.getInstance().isProductCacheEmpty());

        logIn(activity, GUEST);
        game().pay("coins_60", "parked");
        waitUntil(() -> orderStatus("parked") == 3);
        // The game's own catalogue request failed at start and is not sent again, so no catalogue
        // callback arrives.
        assertFalse(received("nativeGetProductDetailsCallback("));

        // a call within 120 ms of the last one is dropped, one after that goes through
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(150);
        // coins_999 is not in the catalogue, yet this call still counts as the last one, so the
        // coins_60 pay right after it falls inside the 120 ms window.
        game().pay("coins_999", "not sold");
        game().pay("coins_60", "too soon");
        Thread.sleep(150);
        game().pay("coins_60", "later");
        waitUntil(() -> orderStatus("later") == 3);
        // order returns null here because no order was created for "too soon".
        assertNull(order("too soon"));
    }

    @Test
    public void aPayParkedWhileTheCatalogueCantBeHadFails() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        launchGame();
        sdkServerAt(UNREACHABLE + "/sdkapi");
        background.runAll();
        Thread.sleep(150);
        game().pay("coins_60", "parked");
        // Runs the requests queued by the parked pay while the address is still unreachable, so
        // they fail too.
        background.runAll();
        // Only the executor is restored here; the server address stays unreachable for the rest of
        // this test.
        ShadowPausedAsyncTask.overrideExecutor(null);
        await("nativePayCallback(false)");
    }
}
