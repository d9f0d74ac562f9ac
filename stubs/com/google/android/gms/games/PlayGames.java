package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Random;

/**
 * Stand-in for Play Games Services v2 (com.google.android.gms.games; Play Games can't be had
 * here): the device's player signs in without a prompt, and the game's achievements are kept on
 * the device. Until the player has signed in, every call but the sign-in ones fails with
 * SIGN_IN_REQUIRED, as Play Games does.
 */
public final class PlayGames {

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity);
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity);
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(activity);
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("play_games_stand_in", Context.MODE_PRIVATE);
    }

    static boolean isSignedIn(Context context) {
        return prefs(context).getBoolean("signed_in", false);
    }

    /** The device's player id, made on the first sign-in. */
    static String playerId(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("player_id", null);
        if (id == null) {
            id = "g" + Math.abs(new Random().nextLong());
            prefs.edit().putString("player_id", id).apply();
        }
        return id;
    }

    static <T> Task<T> signInRequired() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
