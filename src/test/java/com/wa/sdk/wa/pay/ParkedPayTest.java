package com.wa.sdk.wa.pay;

import static com.wa.sdk.wa.pay.PayChecks.order;
import static com.wa.sdk.wa.pay.PayChecks.status;
import static com.wa.sdk.wa.social.GameSession.received;
import static com.wa.sdk.wa.social.GameSession.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.peldenia.ddtank.GameTestSupport;
import com.peldenia.ddtank.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ParkedPayTest {

    /** The game's activity, which the SDK keeps only weakly. */
    private Activity activity;

    @Test
    public void aPayBeforeTheCatalogueCameIsReplayedOnceItComesAndAPayWithin120msOfTheLastIsDropped() throws Exception {
        // the SDK server can't be reached while the game starts: the game gets no catalogue
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity = GameTestSupport.launchGame().get();
        SdkServer.stop();
        background.runAll();
        SdkServer.start();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // the SDK retries its own start and gets the catalogue; the game's request is not retried
        waitFor(() -> !PayManager.getInstance().isProductCacheEmpty());

        GameTestSupport.tapLoginWay(GameTestSupport.openLoginDialog(), 0);
        waitFor(() -> received("nativeLoginCallback(true"));
        GameSdkActivity game = MainActivity.getGameSdk();
        game.pay("coins_60", "parked");
        waitFor(() -> status("parked") == 3);
        assertFalse(received("nativeGetProductDetailsCallback("));

        // a call within 120 ms of the last one is dropped, one after that goes through
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(150);
        game.pay("coins_999", "not sold");
        game.pay("coins_60", "too soon");
        Thread.sleep(150);
        game.pay("coins_60", "later");
        waitFor(() -> status("later") == 3);
        assertNull(order("too soon"));
    }
}
