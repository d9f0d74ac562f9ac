package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Games' players client (see PlayGames): the signed-in player.
 */
public class PlayersClient {

    private final Context context;

    PlayersClient(Context context) {
        this.context = context;
    }

    public Task<Player> getCurrentPlayer() {
        if (!PlayGames.isSignedIn(context)) {
            return PlayGames.signInRequired();
        }
        // Built from the id stored on the device.
        return Tasks.forResult(new Player(PlayGames.playerId(context)));
    }
}
