/*
 * Checks how the game's tracking calls reach the tracking server and the AppsFlyer log. Events are
 * matched on the server side with awaitTracked and a predicate, mostly on gameUserId or userId, so
 * events sent earlier don't match. The tests cover role data set by gotoGame, reserved and
 * prefixed names, key-level events, an AppsFlyer channel event, and login and payment events along
 * with those the server holds. They also cover the replay of events cached while the server can't
 * be reached.
 */
package com.wa.sdk.wa.track;

import static com.peldenia.ddtank.GameTestSupport.GUEST;
import static com.peldenia.ddtank.GameTestSupport.awaitTracked;
import static com.peldenia.ddtank.GameTestSupport.callLogin;
import static com.peldenia.ddtank.GameTestSupport.game;
import static com.peldenia.ddtank.GameTestSupport.loggedIn;
import static com.peldenia.ddtank.GameTestSupport.settle;
import static com.peldenia.ddtank.GameTestSupport.startGame;
import static com.peldenia.ddtank.GameTestSupport.tracked;
import static com.peldenia.ddtank.GameTestSupport.trackingServerReachable;
import static com.peldenia.ddtank.GameTestSupport.values;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.core.WASdkProperties;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.TrackRoutes;

/**
 * The game's events (GameSdkActivity.gotoGame, sendGhwTrankEvent, doSdkTrackEvent) through the
 * tracking components to the tracking server stand-in and the AppsFlyer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackJobsTest {

    @Test
    public void gameEventCarriesItsValuesAndTheRoleInfoThatGotoGameSetAndReservedNamesKeepTheirName() throws Exception {
        startGame();
        // gotoGame sets the role that later events carry: roleId as gameUserId, serverId as
        // serverId, and roleLevel 5 as values.level.
        game().gotoGame("{\"roleId\":\"role-7\",\"serverId\":\"s-3\",\"roleLevel\":\"5\"}");
        // A plain name gets the ghw_self_ prefix, so boss_kill arrives as ghw_self_boss_kill.
        GameSdkActivity.sendGhwTrankEvent("boss_kill", 0, "{\"itemName\":\"sword\",\"itemAmount\":\"2\",\"price\":\"1.5\"}");

        JSONObject event = awaitTracked("ghw_self_boss_kill", e -> "role-7".equals(e.optString("gameUserId")));
        assertEquals("s-3", event.getString("serverId"));
        assertEquals("local-app-id", event.getString("appId"));
        JSONObject values = values(event);
        assertEquals(5, values.getInt("level"));
        assertEquals("sword", values.getString("itemName"));
        // The string "2" arrives as an integer and "1.5" as a double, so numeric strings are
        // converted before they are sent.
        assertEquals(2, values.get("itemAmount"));
        assertEquals(1.5, values.getDouble("price"), 0.001);

        // reserved names and those with the prefix are sent as they are
        String[] given = {"ghw_purchase", "ghw_call_login_ui", "ghw_self_stage_4"};
        for (String name : given) {
            // Each event carries its own name in the field given, so each await below finds its
            // own event.
            GameSdkActivity.sendGhwTrankEvent(name, 0, "{\"given\":\"" + name + "\"}");
        }
        for (String name : given) {
            awaitTracked(name, e -> name.equals(values(e).optString("given")));
        }
    }

    @Test
    public void levelAchievedSetsTheLevelAndSendsTheKeyLevelsCrossed() throws Exception {
        startGame();
        game().gotoGame("{\"roleId\":\"role-lv\",\"serverId\":\"s-1\",\"roleLevel\":\"5\"}");
        // entering the server makes the role's level the one key levels are counted from
        GameSdkActivity.sendGhwTrankEvent("ghw_user_import", 0, "{\"isFirstEnter\":\"0\"}");
        // The second argument is the new level; it replaces the role's 5 as values.level.
        GameSdkActivity.sendGhwTrankEvent("ghw_level_achieved", 22, "{\"price\":\"1.5\"}");
        assertEquals(22, values(awaitTracked("ghw_level_achieved", e -> "role-lv".equals(e.optString("gameUserId")))).getInt("level"));
        // An empty string is accepted in place of the JSON values.
        GameSdkActivity.sendGhwTrankEvent("ghw_level_achieved", 25, "");
        awaitTracked("ghw_level_achieved", e -> "role-lv".equals(e.optString("gameUserId")) && 25 == values(e).optInt("level"));

        // the online parameters' key levels are 10, 20, 30, ...: from 5 to 22 crosses 10 and 20
        for (int level : new int[]{10, 20}) {
            // A key-level event is named ghw_self_lv plus the key level and carries that level,
            // not the level reached.
            JSONObject event = awaitTracked("ghw_self_lv" + level, e -> "role-lv".equals(e.optString("gameUserId")));
            assertEquals(level, values(event).getInt("level"));
        }
        // Going from 22 to 25 crosses no key level, so lv20 is sent once and lv30 never.
        assertEquals(1, tracked("ghw_self_lv20", e -> "role-lv".equals(e.optString("gameUserId"))).size());
        assertTrue(tracked("ghw_self_lv30", e -> "role-lv".equals(e.optString("gameUserId"))).isEmpty());
    }

    @Test
    public void doSdkTrackEventSendsTheAppsFlyerChannelEvent() throws Exception {
        startGame();
        // The string holds sections split by ||, with parts split by semicolons: step;hero pair
        // with 3;knight to give step=3 and hero=knight, plus a sum of 9 and the currency USD.
        game().doSdkTrackEvent("AF", "af_tutorial_done", "[allKeys]step;hero||[allValues]3;knight||[sumValue]9||[currency]USD");
        // Nothing is awaited here, so settle lets the pending work finish before the AppsFlyer log
        // is read.
        settle();

        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            if (item.msg.startsWith("logEvent af_tutorial_done ")) {
                sent.add(item.msg);
            }
        }
        // Exactly one logEvent line for this name, so the channel sends it once.
        assertEquals(1, sent.size());
        for (String value : new String[]{"step=3", "hero=knight", "currency=USD"}) {
            assertTrue(sent.get(0), sent.get(0).contains(value));
        }
        // the SDK's own channel gets the event too, under its own rules
        awaitTracked("ghw_self_af_tutorial_done", e -> true);
    }

    @Test
    public void loginPayAndTheEventsTheServerHoldsAreTracked() throws Exception {
        loggedIn(GUEST);
        // The login event carries loginPlatform; its userId identifies the user in the matches
        // that follow.
        JSONObject login = awaitTracked("ghw_login", e -> "GUEST".equals(values(e).optString("loginPlatform")));
        String userId = login.getString("userId");
        assertNotEquals("-1", userId);

        game().pay("coins_60", "ext-1");
        JSONObject pay = awaitTracked("ghw_initiated_payment", e -> userId.equals(e.optString("userId")));
        // The initiated payment reports GOOGLE as its paymentType.
        assertEquals("GOOGLE", values(pay).getString("paymentType"));

        // an event the server holds for the user (e.g. a payment made outside the game) is
        // tracked at the next login, and the server is told so
        TrackRoutes.addWaitingEvent(userId, "ghw_payment", 4.99, "USD");
        // The second login is what picks up the event the server holds.
        callLogin();
        JSONObject held = awaitTracked("ghw_payment", e -> userId.equals(e.optString("userId")));
        assertEquals(4.99, values(held).getDouble("price"), 0.001);
        assertEquals("USD", values(held).getString("currencyType"));
        // The held event's id leaves the server's waiting list once the SDK reports it tracked,
        // and polling waits for that.
        waitUntil(() -> TrackRoutes.waitingEventIds(userId).isEmpty());
    }

    @Test
    public void eventsMadeWhileTheServerIsDownAreReplayedInOrderKeepingTheLatestTwenty() throws Exception {
        startGame();
        settle();
        // Events that fail to send are kept as files under track/event in the external cache dir,
        // so the file count gives the number cached.
        File cacheDir = new File(FileUtil.getExternalCacheDir(WASdkProperties.getInstance().getApplicationContext()), "track/event");
        trackingServerReachable(false);
        try {
            for (int i = 1; i <= 22; i++) {
                // one at a time, as a player makes them: each fails and goes to the cache
                GameSdkActivity.sendGhwTrankEvent("offline_" + i, 0, "");
                settle();
                // The cache holds at most 20: the 21st and 22nd push out the two oldest, which
                // leaves 3 to 22.
                assertEquals(Math.min(i, 20), cacheDir.list().length);
            }
        } finally {
            // Restored in finally, so a failing assertion doesn't leave the server unreachable for
            // the code that follows.
            trackingServerReachable(true);
        }

        // the next start of the tracker (the SDK's initialize) replays the cache
        EventTracker.getInstance().start(WASdkProperties.getInstance().getApplicationContext());
        // The last cached event is awaited before the list of received events is read.
        awaitTracked("ghw_self_offline_22", e -> true);
        List<String> replayed = new ArrayList<>();
        for (JSONObject event : TrackRoutes.receivedEvents()) {
            if (event.getString("event").startsWith("ghw_self_offline_")) {
                replayed.add(event.getString("event").substring("ghw_self_offline_".length()));
            }
        }
        List<String> expected = new ArrayList<>();
        for (int i = 3; i <= 22; i++) {
            expected.add(String.valueOf(i));
        }
        // Events 1 and 2 were dropped, and 3 to 22 arrive in the order they were sent.
        assertEquals(expected, replayed);
        settle();
        // Replayed files are deleted, so the cache ends empty.
        assertEquals(0, cacheDir.list().length);
    }
}
