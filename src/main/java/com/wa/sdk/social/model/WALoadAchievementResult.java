package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Loaded achievements; getData() gives them, in load order.
 */
public class WALoadAchievementResult extends WAResult<List<WAAchievement>> {

    public WALoadAchievementResult(int code, String message) {
        super(code, message);
        data = new ArrayList<>();
    }

    /**
     * A null list (nothing loaded) adds nothing.
     */
    public void addAll(List<WAAchievement> achievements) {
        if (achievements != null) {
            data.addAll(achievements);
        }
    }
}
