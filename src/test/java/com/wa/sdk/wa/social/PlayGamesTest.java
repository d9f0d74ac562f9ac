package com.wa.sdk.wa.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.games.AchievementsActivity;
import com.wa.sdk.core.SdkTestSupport;
import com.wa.sdk.social.WASocialProxy;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Play Games through the SDK's social facade and the GOOGLE social component.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    private static <T> GameSession.Outcome<T> idle(GameSession.Outcome<T> outcome) {
        GameSession.idle();
        return outcome;
    }

    @Test
    public void signInThenPlayerAchievementsAndTheirScreen() throws Exception {
        SdkTestSupport.initialize(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        GameSession.Outcome<WAUpdateAchievementResult> beforeSignIn = new GameSession.Outcome<>();
        WASocialProxy.unlockAchievement(activity, "GOOGLE", "first_win", beforeSignIn);
        assertEquals("error -605 SIGN_IN_REQUIRED", idle(beforeSignIn).text);

        GameSession.Outcome<WAPlayer> signIn = new GameSession.Outcome<>();
        WASocialProxy.signInGame(activity, "GOOGLE", signIn);
        assertEquals("success 200", idle(signIn).text);
        GameSession.Outcome<WAPlayer> player = new GameSession.Outcome<>();
        WASocialProxy.getPlayerInfo(activity, "GOOGLE", player);
        assertEquals("success 200", idle(player).text);

        GameSession.Outcome<WAUpdateAchievementResult> unlock = new GameSession.Outcome<>();
        WASocialProxy.unlockAchievement(activity, "GOOGLE", "first_win", unlock);
        assertEquals("success 200", idle(unlock).text);
        GameSession.Outcome<WAUpdateAchievementResult> increase = new GameSession.Outcome<>();
        WASocialProxy.increaseAchievement(activity, "GOOGLE", "ten_games", 4, increase);
        assertEquals("success 200", idle(increase).text);
        GameSession.Outcome<WALoadAchievementResult> load = new GameSession.Outcome<>();
        WASocialProxy.loadAchievements(activity, "GOOGLE", true, load);
        assertEquals(2, idle(load).data.getData().size());

        WASocialProxy.displayAchievement(activity, "GOOGLE");
        GameSession.idle();
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(AchievementsActivity.class.getName(), screen.getComponent().getClassName());
        Activity achievements = Robolectric.buildActivity(AchievementsActivity.class, screen).setup().get();
        GameSession.idle();
        TextView list = (TextView) ((ViewGroup) achievements.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("first_win: unlocked\nten_games: locked (4/10)\n", list.getText().toString());
    }
}
