package com.wa.sdk.wa.track;

import static com.wa.sdk.wa.track.TrackTestSupport.advance;
import static com.wa.sdk.wa.track.TrackTestSupport.game;
import static com.wa.sdk.wa.track.TrackTestSupport.quiet;
import static com.wa.sdk.wa.track.TrackTestSupport.received;
import static com.wa.sdk.wa.track.TrackTestSupport.settle;
import static com.wa.sdk.wa.track.TrackTestSupport.trackingServerReachable;
import static com.wa.sdk.wa.track.TrackTestSupport.values;
import static com.wa.sdk.wa.track.TrackTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.peldenia.ddtank.GameTestSupport;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.TrackRoutes;

/**
 * The game's events (GameSdkActivity.gotoGame, sendGhwTrankEvent, doSdkTrackEvent) through the
 * tracking components to the tracking server stand-in and the AppsFlyer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackJobsTest {

    @Test
    public void gameEventCarriesItsValuesAndTheRoleInfoThatGotoGameSet() throws Exception {
        game().gotoGame("{\"roleId\":\"role-7\",\"serverId\":\"s-3\",\"roleLevel\":\"5\"}");
        GameSdkActivity.sendGhwTrankEvent("boss_kill", 0, "{\"itemName\":\"sword\",\"itemAmount\":\"2\",\"price\":\"1.5\"}");

        JSONObject event = waitFor("ghw_self_boss_kill", e -> "role-7".equals(e.optString("gameUserId")));
        assertEquals("s-3", event.getString("serverId"));
        assertEquals("local-app-id", event.getString("appId"));
        JSONObject values = values(event);
        assertEquals(5, values.getInt("level"));
        assertEquals("sword", values.getString("itemName"));
        assertEquals(2, values.get("itemAmount"));
        assertEquals(1.5, values.getDouble("price"), 0.001);
    }

    @Test
    public void reservedNamesAreSentAsTheyAreOthersGetTheSelfPrefix() throws Exception {
        game().gotoGame("{\"roleId\":\"role-names\"}");
        String[] given = {"ghw_purchase", "ghw_call_login_ui", "ghw_self_stage_4", "stage_4"};
        String[] sent = {"ghw_purchase", "ghw_call_login_ui", "ghw_self_stage_4", "ghw_self_stage_4"};
        for (String name : given) {
            GameSdkActivity.sendGhwTrankEvent(name, 0, "{\"given\":\"" + name + "\"}");
        }
        for (int i = 0; i < given.length; i++) {
            String name = given[i];
            waitFor(sent[i], e -> "role-names".equals(e.optString("gameUserId"))
                    && name.equals(values(e).optString("given")));
        }
    }

    @Test
    public void levelAchievedSetsTheLevelAndSendsTheKeyLevelsCrossed() throws Exception {
        GameSdkActivity game = game();
        game.gotoGame("{\"roleId\":\"role-lv\",\"serverId\":\"s-1\",\"roleLevel\":\"5\"}");
        // entering the server makes the role's level the one key levels are counted from
        GameSdkActivity.sendGhwTrankEvent("ghw_user_import", 0, "{\"isFirstEnter\":\"0\"}");
        GameSdkActivity.sendGhwTrankEvent("ghw_level_achieved", 22, "{\"price\":\"1.5\"}");
        assertEquals(22, values(waitFor("ghw_level_achieved", e -> "role-lv".equals(e.optString("gameUserId")))).getInt("level"));
        GameSdkActivity.sendGhwTrankEvent("ghw_level_achieved", 25, "");
        waitFor("ghw_level_achieved", e -> "role-lv".equals(e.optString("gameUserId")) && 25 == values(e).optInt("level"));

        // the online parameters' key levels are 10, 20, 30, ...: from 5 to 22 crosses 10 and 20
        for (int level : new int[]{10, 20}) {
            JSONObject event = waitFor("ghw_self_lv" + level, e -> "role-lv".equals(e.optString("gameUserId")));
            assertEquals(level, values(event).getInt("level"));
        }
        assertEquals(1, received("ghw_self_lv20", e -> "role-lv".equals(e.optString("gameUserId"))).size());
        assertTrue(received("ghw_self_lv30", e -> "role-lv".equals(e.optString("gameUserId"))).isEmpty());
    }

    @Test
    public void doSdkTrackEventSendsTheAppsFlyerChannelEvent() throws Exception {
        game().doSdkTrackEvent("AF", "af_tutorial_done", "[allKeys]step;hero||[allValues]3;knight||[sumValue]9||[currency]USD");
        settle();

        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            if (item.msg.startsWith("logEvent af_tutorial_done ")) {
                sent.add(item.msg);
            }
        }
        assertEquals(1, sent.size());
        for (String value : new String[]{"step=3", "hero=knight", "currency=USD"}) {
            assertTrue(sent.get(0), sent.get(0).contains(value));
        }
        // the SDK's own channel gets the event too, under its own rules
        waitFor("ghw_self_af_tutorial_done", e -> true);
    }

    @Test
    public void loginPayAndTheEventsTheServerHoldsAreTracked() throws Exception {
        GameSdkActivity game = game();
        game.initSDK();
        game.Login("onLogin");
        GameTestSupport.waitUntil(() -> null != ShadowDialog.getLatestDialog() && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.wa_sdk_tv_privacy_agree).performClick();
        // the login ways take no tap in their first second; the first is the guest's
        advance(2);
        ((ViewGroup) dialog.findViewById(R.id.wa_recv_third_login)).getChildAt(0).performClick();
        JSONObject login = waitFor("ghw_login", e -> "GUEST".equals(values(e).optString("loginPlatform")));
        String userId = login.getString("userId");
        assertNotEquals("-1", userId);

        advance(1);
        game.pay("coins_60", "ext-1");
        JSONObject pay = waitFor("ghw_initiated_payment", e -> userId.equals(e.optString("userId")));
        assertEquals("GOOGLE", values(pay).getString("paymentType"));

        // an event the server holds for the user (e.g. a payment made outside the game) is
        // tracked at the next login, and the server is told so
        TrackRoutes.addWaitingEvent(userId, "ghw_payment", 4.99, "USD");
        game.Login("onLogin");
        JSONObject held = waitFor("ghw_payment", e -> userId.equals(e.optString("userId")));
        assertEquals(4.99, values(held).getDouble("price"), 0.001);
        assertEquals("USD", values(held).getString("currencyType"));
        GameTestSupport.waitUntil(() -> TrackRoutes.waitingEventIds(userId).isEmpty());
    }

    @Test
    public void eventsMadeWhileTheServerIsDownAreReplayedInOrderKeepingTheLatestTwenty() throws Exception {
        game();
        quiet();
        File cacheDir = new File(FileUtil.getExternalCacheDir(WASdkProperties.getInstance().getApplicationContext()), "track/event");
        trackingServerReachable(false);
        try {
            for (int i = 1; i <= 22; i++) {
                List<String> before = Arrays.asList(cacheDir.list());
                GameSdkActivity.sendGhwTrankEvent("offline_" + i, 0, "");
                // one at a time, as a player makes them: each fails and goes to the cache
                for (int wait = 0; wait < 500 && before.containsAll(Arrays.asList(cacheDir.list())); wait++) {
                    Thread.sleep(20);
                }
                assertEquals(Math.min(i, 20), cacheDir.list().length);
            }
        } finally {
            trackingServerReachable(true);
        }

        // the next start of the tracker (the SDK's initialize) replays the cache
        EventTracker.getInstance().start(WASdkProperties.getInstance().getApplicationContext());
        waitFor("ghw_self_offline_22", e -> true);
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
        assertEquals(expected, replayed);
        for (int i = 0; i < 20 && cacheDir.list().length > 0; i++) {
            settle();
        }
        assertEquals(0, cacheDir.list().length);
    }
}
