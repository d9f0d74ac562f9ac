/*
 * Launches MainActivity under a controller and follows ghw_session events by sessionType: 0 when
 * the session starts, 2 for a beat after 300 s, and 1 when the activity is paused and stopped. The
 * start, the beat and the stop share one sessionId and one startTime. Coming back to the
 * foreground starts a new session with another id and another startTime.
 */
package com.wa.sdk.wa.track;

import static com.peldenia.ddtank.GameTestSupport.advance;
import static com.peldenia.ddtank.GameTestSupport.awaitTracked;
import static com.peldenia.ddtank.GameTestSupport.launchGame;
import static com.peldenia.ddtank.GameTestSupport.sessionType;
import static com.peldenia.ddtank.GameTestSupport.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.peldenia.ddtank.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The tracker's sessions, driven by the game's coming to the foreground and leaving it.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackSessionTest {

    @Test
    public void sessionStartsWithTheGameBeatsEveryFiveMinutesAndStopsInTheBackground() throws Exception {
        ActivityController<MainActivity> controller = launchGame();
        JSONObject start = awaitTracked("ghw_session", e -> 0 == sessionType(e));
        String sessionId = start.getString("sessionId");
        // ghw_startup carries the same sessionId as the session start.
        assertEquals(sessionId, awaitTracked("ghw_startup", e -> true).getString("sessionId"));

        // advance moves the clock by the given number of seconds; 300 s is the five-minute beat.
        advance(300);
        JSONObject beat = awaitTracked("ghw_session", e -> 2 == sessionType(e));
        assertEquals(sessionId, beat.getString("sessionId"));
        assertEquals(values(start).getLong("startTime"), values(beat).getLong("startTime"));

        controller.pause().stop();
        // One more second of clock lets the stop event be sent after the activity stops.
        advance(1);
        JSONObject stop = awaitTracked("ghw_session", e -> 1 == sessionType(e));
        assertEquals(sessionId, stop.getString("sessionId"));
        assertEquals(values(start).getLong("startTime"), values(stop).getLong("startTime"));

        // back in the foreground: a new session
        controller.start().resume();
        JSONObject again = awaitTracked("ghw_session", e -> 0 == sessionType(e)
                && !sessionId.equals(e.optString("sessionId")));
        // A new startTime, not only a new id, shows that the session was started again.
        assertNotEquals(values(start).getLong("startTime"), values(again).getLong("startTime"));
    }
}
