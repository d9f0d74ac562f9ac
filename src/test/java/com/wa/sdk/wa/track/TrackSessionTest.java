package com.wa.sdk.wa.track;

import static com.wa.sdk.wa.track.TrackTestSupport.advance;
import static com.wa.sdk.wa.track.TrackTestSupport.controller;
import static com.wa.sdk.wa.track.TrackTestSupport.game;
import static com.wa.sdk.wa.track.TrackTestSupport.sessionType;
import static com.wa.sdk.wa.track.TrackTestSupport.values;
import static com.wa.sdk.wa.track.TrackTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tracker's sessions, driven by the game's coming to the foreground and leaving it.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackSessionTest {

    @Test
    public void sessionStartsWithTheGameBeatsEveryFiveMinutesAndStopsInTheBackground() throws Exception {
        game();
        JSONObject start = waitFor("ghw_session", e -> 0 == sessionType(e));
        String sessionId = start.getString("sessionId");
        assertEquals(sessionId, waitFor("ghw_startup", e -> true).getString("sessionId"));

        advance(300);
        JSONObject beat = waitFor("ghw_session", e -> 2 == sessionType(e));
        assertEquals(sessionId, beat.getString("sessionId"));
        assertEquals(values(start).getLong("startTime"), values(beat).getLong("startTime"));

        controller.pause().stop();
        advance(1);
        JSONObject stop = waitFor("ghw_session", e -> 1 == sessionType(e));
        assertEquals(sessionId, stop.getString("sessionId"));
        assertEquals(values(start).getLong("startTime"), values(stop).getLong("startTime"));

        // back in the foreground: a new session
        controller.start().resume();
        JSONObject again = waitFor("ghw_session", e -> 0 == sessionType(e)
                && !sessionId.equals(e.optString("sessionId")));
        assertNotEquals(values(start).getLong("startTime"), values(again).getLong("startTime"));
    }
}
