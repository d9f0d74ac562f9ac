package com.wa.sdk.wa.track;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.peldenia.ddtank.GameTestSupport;
import com.peldenia.ddtank.MainActivity;
import com.wa.sdk.wa.HttpEventSender;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import server.SdkServer;
import server.TrackRoutes;

/**
 * Starts the game and reads what the tracking server stand-in received.
 */
final class TrackTestSupport {

    static ActivityController<MainActivity> controller;

    private TrackTestSupport() {
    }

    /** Launches the game and waits until the SDK's tracker has started. */
    static GameSdkActivity game() throws Exception {
        // the platform creates the manifest's providers as the process starts (lifecycle-process's
        // starts ProcessLifecycleOwner); Robolectric creates one on first use
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.peldenia.ddtank.lifecycle-process");
        int startups = received("ghw_startup", e -> true).size();
        controller = GameTestSupport.launchGame();
        GameTestSupport.waitUntil(() -> received("ghw_startup", e -> true).size() > startups);
        return MainActivity.getGameSdk();
    }

    /**
     * Makes the tracking server unreachable, or reachable again, for the SDK's tracker (its
     * requests share one address). The server stand-in keeps its port meanwhile.
     */
    static void trackingServerReachable(boolean reachable) {
        new HttpEventSender(8000).setTag(reachable
                ? "http://localhost:" + SdkServer.PORT + SdkServer.TRACK_PREFIX + "/v3.do"
                : "http://127.0.0.1:1/v3.do");
    }

    /** Runs the main looper and lets the SDK's threads work for a moment. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /** Waits until the tracking server has received nothing new for a while. */
    static void quiet() throws InterruptedException {
        for (int same = 0, count = -1, i = 0; same < 5 && i < 100; i++) {
            settle();
            int now = TrackRoutes.receivedEvents().size();
            same = now == count ? same + 1 : 0;
            count = now;
        }
    }

    /** Moves the clock on by the seconds, a few at a time, letting the SDK's threads work. */
    static void advance(int seconds) throws InterruptedException {
        for (int s = 0; s < seconds; s += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Math.min(5, seconds - s)));
            Thread.sleep(20);
        }
        settle();
    }

    /** The events of that name the tracking server received that match. */
    static List<JSONObject> received(String name, Predicate<JSONObject> match) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : TrackRoutes.receivedEvents()) {
            if (name.equals(event.optString("event")) && match.test(event)) {
                found.add(event);
            }
        }
        return found;
    }

    /** The first such event, waiting up to about 12 s for it. */
    static JSONObject waitFor(String name, Predicate<JSONObject> match) throws Exception {
        for (int i = 0; i < 40; i++) {
            List<JSONObject> found = received(name, match);
            if (!found.isEmpty()) {
                return found.get(0);
            }
            settle();
        }
        fail("the tracking server received no " + name);
        return null;
    }

    /** The event's own values and the common ones (level, ...). */
    static JSONObject values(JSONObject event) {
        return event.optJSONObject("context");
    }

    static int sessionType(JSONObject event) {
        return values(event).optInt("sessionType", -1);
    }
}
