package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The result of changing one achievement, and whether it is now unlocked.
 */
public class WAUpdateAchievementResult extends WAResult {

    private String achievementId;
    private boolean unlocked;

    public WAUpdateAchievementResult(int code, String message) {
        super(code, message);
    }

    public void setAchievementId(String achievementId) {
        this.achievementId = achievementId;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
