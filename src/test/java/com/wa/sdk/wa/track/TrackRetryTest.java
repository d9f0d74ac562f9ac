package com.wa.sdk.wa.track;

import static com.wa.sdk.wa.track.TrackTestSupport.advance;
import static com.wa.sdk.wa.track.TrackTestSupport.controller;
import static com.wa.sdk.wa.track.TrackTestSupport.game;
import static com.wa.sdk.wa.track.TrackTestSupport.received;
import static com.wa.sdk.wa.track.TrackTestSupport.sessionType;
import static com.wa.sdk.wa.track.TrackTestSupport.trackingServerReachable;
import static com.wa.sdk.wa.track.TrackTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A session event that can't be sent is tried again, 60 s, then 120 s, then 180 s later, and
 * dropped after the fourth try.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackRetryTest {

    @Test
    public void sessionEventIsTriedAt0_60_180_360SecondsThenDropped() throws Exception {
        game();
        String first = waitFor("ghw_session", e -> 0 == sessionType(e)).getString("sessionId");

        trackingServerReachable(false);
        controller.pause().stop();
        // tries at 0 and 60 s fail; the server is back at 100 s, and the next try is at 180 s
        advance(100);
        trackingServerReachable(true);
        advance(50);
        assertTrue(received("ghw_session", e -> first.equals(e.optString("sessionId"))
                && 1 == sessionType(e)).isEmpty());
        advance(50);
        waitFor("ghw_session", e -> first.equals(e.optString("sessionId")) && 1 == sessionType(e));

        controller.start().resume();
        String second = waitFor("ghw_session", e -> 0 == sessionType(e)
                && !first.equals(e.optString("sessionId"))).getString("sessionId");
        trackingServerReachable(false);
        controller.pause().stop();
        // tries at 0, 60, 180 and 360 s fail; there is no fifth
        advance(400);
        trackingServerReachable(true);
        advance(600);
        assertTrue(received("ghw_session", e -> second.equals(e.optString("sessionId"))
                && 1 == sessionType(e)).isEmpty());
    }
}
