package com.wa.sdk.wa;

import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

import java.util.Arrays;

/**
 * The key levels: the player levels that get an event of their own (ghw_self_lv10, ...) when they
 * are reached. The server gives them in its client parameters as a list of numbers, e.g.
 * "10,20,30"; none before the parameters are loaded.
 */
public abstract class LevelConfig {

    public static int[] getKeyLevels() {
        WAParameterResult parameters = WASdkOnlineParameter.getInstance().getClientParameter();
        String keyLevels = null == parameters ? null : parameters.getKeyLevels();
        if (null == keyLevels || keyLevels.trim().isEmpty()) {
            return new int[0];
        }
        return Arrays.stream(keyLevels.trim().split("[^0-9]+"))
                .filter(level -> !level.isEmpty())
                .mapToInt(Integer::parseInt)
                .sorted()
                .toArray();
    }
}
