package com.wa.sdk.wa.track;

import static com.peldenia.ddtank.GameTestSupport.advance;
import static com.peldenia.ddtank.GameTestSupport.awaitTracked;
import static com.peldenia.ddtank.GameTestSupport.launchGame;
import static com.peldenia.ddtank.GameTestSupport.sessionType;
import static com.peldenia.ddtank.GameTestSupport.tracked;
import static com.peldenia.ddtank.GameTestSupport.trackingServerReachable;
import static org.junit.Assert.assertTrue;

import com.peldenia.ddtank.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A session event that can't be sent is tried again, 60 s, then 120 s, then 180 s later, and
 * dropped after the fourth try.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackRetryTest {

    @Test
    public void sessionEventIsTriedAt0_60_180_360SecondsThenDropped() throws Exception {
        ActivityController<MainActivity> controller = launchGame();
        String first = awaitTracked("ghw_session", e -> 0 == sessionType(e)).getString("sessionId");

        trackingServerReachable(false);
        controller.pause().stop();
        // tries at 0 and 60 s fail; the server is back at 100 s, and the next try is at 180 s
        advance(100);
        trackingServerReachable(true);
        advance(50);
        assertTrue(tracked("ghw_session", e -> first.equals(e.optString("sessionId"))
                && 1 == sessionType(e)).isEmpty());
        advance(50);
        awaitTracked("ghw_session", e -> first.equals(e.optString("sessionId")) && 1 == sessionType(e));

        controller.start().resume();
        String second = awaitTracked("ghw_session", e -> 0 == sessionType(e)
                && !first.equals(e.optString("sessionId"))).getString("sessionId");
        trackingServerReachable(false);
        controller.pause().stop();
        // tries at 0, 60, 180 and 360 s fail; there is no fifth
        advance(400);
        trackingServerReachable(true);
        advance(600);
        assertTrue(tracked("ghw_session", e -> second.equals(e.optString("sessionId"))
                && 1 == sessionType(e)).isEmpty());
    }
}
