/*
 * Write-only holder for a player's level progress: five setters and no getters.
 */
package com.wa.sdk.social.model;

/**
 * A player's progress: current and next level, total XP, when the last level was reached.
 */
public class WAPlayerLevelInfo {

    /**
     * Both hold the WAPlayerLevel references passed in, so changes to those objects show up here.
     */
    private WAPlayerLevel currentLevel;
    private WAPlayerLevel nextLevel;
    private long currentXpTotal;
    private long lastLevelUpTimestamp;
    /**
     * Set on its own, not computed from nextLevel or the XP fields, so callers must keep them
     * consistent.
     */
    private boolean maxLevel;

    public void setCurrentLevel(WAPlayerLevel currentLevel) {
        this.currentLevel = currentLevel;
    }

    public void setNextLevel(WAPlayerLevel nextLevel) {
        this.nextLevel = nextLevel;
    }

    public void setCurrentXpTotal(long currentXpTotal) {
        this.currentXpTotal = currentXpTotal;
    }

    public void setLastLevelUpTimestamp(long lastLevelUpTimestamp) {
        this.lastLevelUpTimestamp = lastLevelUpTimestamp;
    }

    public void setMaxLevel(boolean maxLevel) {
        this.maxLevel = maxLevel;
    }
}
