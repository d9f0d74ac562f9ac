/*
 * Drives Google Play Games through WASocialProxy with the "GOOGLE" platform and through
 * GameSdkActivity's level events. The first test checks that an unlock fails before sign-in. It
 * then signs in, reads the player, unlocks and increments achievements, loads them and opens
 * AchievementsActivity to read its list. The second test sends level events before and after
 * sign-in and checks the GameSdkActivity log: each achievement is unlocked once, and the refused
 * one is unlocked after sign-in. Every SDK call is followed by idle, so the callbacks posted to
 * the main looper run before the answers are read.
 */
package com.wa.sdk.wa.social;

import static com.peldenia.ddtank.GameTestSupport.idle;
import static com.peldenia.ddtank.GameTestSupport.initializeSdk;
import static com.peldenia.ddtank.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.google.android.gms.games.AchievementsActivity;
import com.peldenia.ddtank.GameTestSupport.Answers;
import com.wa.sdk.social.WASocialProxy;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Play Games through the SDK's social facade and the GOOGLE social component.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    /** The answers once the main looper ran what is due. */
    private static <T> Answers<T> answered(Answers<T> answers) {
        // Callbacks are posted to the main looper, so the answers hold a result only after the
        // looper has been idled.
        idle();
        return answers;
    }

    @Test
    public void signInThenPlayerAchievementsAndTheirScreen() throws Exception {
        initializeSdk(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Answers<WAUpdateAchievementResult> beforeSignIn = new Answers<>();
        WASocialProxy.unlockAchievement(activity, "GOOGLE", "first_win", beforeSignIn);
        // The SDK must refuse before signInGame has run; last() gives the outcome as text, here
        // "error" followed by code -605 and its message.
        assertEquals("error -605 SIGN_IN_REQUIRED", answered(beforeSignIn).last());

        Answers<WAPlayer> signIn = new Answers<>();
        WASocialProxy.signInGame(activity, "GOOGLE", signIn);
        assertEquals("success 200", answered(signIn).last());
        Answers<WAPlayer> player = new Answers<>();
        WASocialProxy.getPlayerInfo(activity, "GOOGLE", player);
        assertEquals("success 200", answered(player).last());

        Answers<WAUpdateAchievementResult> unlock = new Answers<>();
        WASocialProxy.unlockAchievement(activity, "GOOGLE", "first_win", unlock);
        assertEquals("success 200", answered(unlock).last());
        Answers<WAUpdateAchievementResult> increase = new Answers<>();
        WASocialProxy.increaseAchievement(activity, "GOOGLE", "ten_games", 4, increase);
        // Adds 4 steps to ten_games, which the screen later shows as 4/10.
        assertEquals("success 200", answered(increase).last());
        Answers<WALoadAchievementResult> load = new Answers<>();
        WASocialProxy.loadAchievements(activity, "GOOGLE", true, load);
        // Two achievements come back, matching the two lines the achievements screen shows below.
        assertEquals(2, answered(load).data.getData().size());

        WASocialProxy.displayAchievement(activity, "GOOGLE");
        idle();
        // displayAchievement starts the screen from the passed activity, so the intent is taken
        // from that activity's shadow and the screen is then built from it.
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(AchievementsActivity.class.getName(), screen.getComponent().getClassName());
        Activity achievements = Robolectric.buildActivity(AchievementsActivity.class, screen).setup().get();
        idle();
        // The screen's list is the first child of the content view: one TextView with one line per
        // achievement.
        TextView list = (TextView) ((ViewGroup) achievements.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("first_win: unlocked\nten_games: locked (4/10)\n", list.getText().toString());
    }

    @Test
    public void theGameUnlocksTheAchievementsOfTheLevelsReachedOnceEachAfterSignInAndShowsThem() throws Exception {
        Activity game = startGame();
        // Level 10 is sent before sign-in, so its unlock is refused with -605 and logged as an
        // error.
        GameSdkActivity.sendGgsTrankEvent("level", "10");
        idle();
        // After this sign-in, the unlock refused earlier is expected to succeed.
        GameSdkActivity.googleServiceSingIn();
        idle();
        GameSdkActivity.sendGgsTrankEvent("level", "15");
        idle();
        GameSdkActivity.sendGgsTrankEvent("level", "25");
        idle();
        // Only log lines that start with unlockAchievement are kept, in the order written, so the
        // comparison checks both the order and the count.
        List<String> unlocks = ShadowLog.getLogsForTag("GameSdkActivity").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("unlockAchievement")).collect(Collectors.toList());
        // the one refused before sign-in is unlocked later; none is unlocked twice
        assertEquals(List.of("unlockAchievement CgkIgIr54cYYEAIQAQ onError code :-605 message:SIGN_IN_REQUIRED",
                "unlockAchievement CgkIgIr54cYYEAIQAQ onSuccess Unlock achievement success!",
                "unlockAchievement CgkIgIr54cYYEAIQAg onSuccess Unlock achievement success!",
                "unlockAchievement CgkIgIr54cYYEAIQAw onSuccess Unlock achievement success!",
                "unlockAchievement CgkIgIr54cYYEAIQBA onSuccess Unlock achievement success!"), unlocks);

        GameSdkActivity.showGoogleAchievement();
        idle();
        // showGoogleAchievement opens the same AchievementsActivity, started from the game's
        // activity.
        assertEquals(AchievementsActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
