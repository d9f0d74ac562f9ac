package com.wa.sdk.google.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.games.AchievementsActivity;
import com.wa.sdk.common.model.WACallback;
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
public class WAGoogleSocialTest {

    /** Keeps the last outcome of a call. */
    static class Outcome<T> implements WACallback<T> {
        String text;
        T data;

        @Override
        public void onSuccess(int code, String message, T result) {
            text = "success " + code;
            data = result;
        }

        @Override
        public void onError(int code, String message, T result, Throwable throwable) {
            text = "error " + code + " " + message;
        }

        @Override
        public void onCancel() {
            text = "cancel";
        }
    }

    private static <T> Outcome<T> idle(Outcome<T> outcome) {
        shadowOf(Looper.getMainLooper()).idle();
        return outcome;
    }

    @Test
    public void signInThenPlayerAchievementsAndTheirScreen() throws Exception {
        SdkTestSupport.initialize(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Outcome<WAUpdateAchievementResult> beforeSignIn = new Outcome<>();
        WASocialProxy.unlockAchievement(activity, "GOOGLE", "first_win", beforeSignIn);
        assertEquals("error -605 SIGN_IN_REQUIRED", idle(beforeSignIn).text);

        Outcome<WAPlayer> signIn = new Outcome<>();
        WASocialProxy.signInGame(activity, "GOOGLE", signIn);
        assertEquals("success 200", idle(signIn).text);
        Outcome<WAPlayer> player = new Outcome<>();
        WASocialProxy.getPlayerInfo(activity, "GOOGLE", player);
        assertEquals("success 200", idle(player).text);

        Outcome<WAUpdateAchievementResult> unlock = new Outcome<>();
        WASocialProxy.unlockAchievement(activity, "GOOGLE", "first_win", unlock);
        assertEquals("success 200", idle(unlock).text);
        Outcome<WAUpdateAchievementResult> increase = new Outcome<>();
        WASocialProxy.increaseAchievement(activity, "GOOGLE", "ten_games", 4, increase);
        assertEquals("success 200", idle(increase).text);
        Outcome<WALoadAchievementResult> load = new Outcome<>();
        WASocialProxy.loadAchievements(activity, "GOOGLE", true, load);
        assertEquals(2, idle(load).data.getData().size());

        WASocialProxy.displayAchievement(activity, "GOOGLE");
        shadowOf(Looper.getMainLooper()).idle();
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(AchievementsActivity.class.getName(), screen.getComponent().getClassName());
        Activity achievements = Robolectric.buildActivity(AchievementsActivity.class, screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView list = (TextView) ((ViewGroup) achievements.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("first_win: unlocked\nten_games: locked (4/10)\n", list.getText().toString());
    }
}
