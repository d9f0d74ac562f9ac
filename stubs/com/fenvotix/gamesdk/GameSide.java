package com.fenvotix.gamesdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game itself (its native code and Lua scripts, not part of this project):
 * records every callback that reaches the game, in order, as "name(arg, arg, ...)".
 */
public final class GameSide {

    private static final List<String> sReceived = new ArrayList<>();

    private GameSide() {
    }

    public static synchronized void received(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        sReceived.add(call.append(')').toString());
    }

    /** The callbacks received since the last call, oldest first. */
    public static synchronized List<String> takeReceived() {
        List<String> calls = new ArrayList<>(sReceived);
        sReceived.clear();
        return calls;
    }
}
