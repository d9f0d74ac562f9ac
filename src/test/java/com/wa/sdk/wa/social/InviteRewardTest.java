/*
 * Covers the reward for a player who installed from an invite. The first test feeds AppsFlyer deep
 * link data by hand and ends the tutorial while the inviter's link is unknown to the server. The
 * reward request fails six times and stays marked for reporting; the test then creates the link
 * and re-runs InviteManager.initialize to send the reward and raise the inviter's count to 1. The
 * second test shares a real link from one guest and launches the game from that URL. It checks the
 * attribution event's campaign, then expects a success event and a count of 1 after login and
 * tutorial.
 */
package com.wa.sdk.wa.social;

import static com.peldenia.ddtank.GameTestSupport.GUEST;
import static com.peldenia.ddtank.GameTestSupport.awaitTracked;
import static com.peldenia.ddtank.GameTestSupport.idle;
import static com.peldenia.ddtank.GameTestSupport.launchGame;
import static com.peldenia.ddtank.GameTestSupport.logIn;
import static com.peldenia.ddtank.GameTestSupport.loggedIn;
import static com.peldenia.ddtank.GameTestSupport.post;
import static com.peldenia.ddtank.GameTestSupport.values;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.fenvotix.gamesdk.GameSdkActivity;
import com.peldenia.ddtank.GameTestSupport.Answers;
import com.peldenia.ddtank.MainActivity;
import com.wa.sdk.af.AfSocialApi;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.social.WASocialProxy;
import com.wa.sdk.wa.DeepLinkDataHelper;
import com.wa.sdk.wa.InviteManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InviteRewardTest {

    @Test
    public void installFromAnInviteIsRewardedAfterTheTutorialAndRetriedFromTheCache() throws Exception {
        loggedIn(GUEST);
        // The inviter's fields in the form the test server takes, matching the deep link's sub1 to
        // sub3 values below.
        String inviter = "userId=900001&serverId=s1&gameUserId=r9";
        JSONObject link = new JSONObject().put("deep_link_value", "user_invite").put("deep_link_sub1", "900001")
                .put("deep_link_sub2", "s1").put("deep_link_sub3", "r9").put("deep_link_sub4", "local-app-id")
                .put("deep_link_sub5", "c9");
        AfSocialApi.getInstance().handleDeepLinkResult(new DeepLinkResult(new DeepLink(link), null));
        idle();
        assertTrue(DeepLinkDataHelper.hasDeepLinkData("user_invite"));
        // Right after the link arrives nothing is pending; the report only becomes due once the
        // tutorial ends.
        assertFalse(DeepLinkDataHelper.isNeedReport("user_invite"));

        // the inviter's link isn't on the server yet: the reward fails, is retried 5 times a second
        // apart, and stays cached
        GameSdkActivity.sendGhwTrankEvent("ghw_self_tutorial_completed", 0, "");
        // Six errors are the first request plus five retries.
        waitUntil(() -> ShadowLog.getLogs().stream().filter(log -> log.msg.contains("requestReward error(")).count() == 6);
        assertTrue(DeepLinkDataHelper.isNeedReport("user_invite"));
        // The failed reward left the inviter's count at 0.
        assertEquals(0, post("/v3/invited_count.do", inviter).getInt("invitedCount"));

        // the next start of the SDK sends the cached reward again
        post("/v3/create_invite.do", inviter + "&gameUrl=https%3A%2F%2Fapp.onelink.me%2Finvite");
        // Calling initialize again acts as the next SDK start, which sends the cached reward.
        InviteManager.getInstance().initialize();
        waitUntil(() -> !DeepLinkDataHelper.isNeedReport("user_invite"));
        assertEquals(1, post("/v3/invited_count.do", inviter).getInt("invitedCount"));
    }

    @Test
    public void playerOpenedFromAnInviteLinkIsRewardedAtTheReportTiming() throws Exception {
        Activity inviter = loggedIn(GUEST);
        String inviterValues = "userId=" + WASdkProperties.getInstance().getUserId() + "&serverId=s1&gameUserId=r1";
        WASocialProxy.shareInviteLink(inviter, 2, new Answers<>());
        waitUntil(() -> shadowOf(inviter).peekNextStartedActivity() != null);
        String text = ((Intent) shadowOf(inviter).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT);

        // a new player opens the game from the link on a device of their own, logs in and ends the tutorial
        MainActivity invitee = launchGame(text.substring(text.indexOf("https://"))).get();
        waitUntil(() -> DeepLinkDataHelper.hasDeepLinkData("user_invite"));
        // The attribution event is tracked when the link is opened, before the invitee logs in.
        assertEquals("invite_friends", values(awaitTracked("ghw_invite_attribution", event -> true)).optString("campaign"));
        logIn(invitee, GUEST);
        GameSdkActivity.sendGhwTrankEvent("ghw_self_tutorial_completed", 0, "");
        awaitTracked("ghw_invite_attribution_success", event -> true);
        assertEquals(1, post("/v3/invited_count.do", inviterValues).getInt("invitedCount"));
    }
}
