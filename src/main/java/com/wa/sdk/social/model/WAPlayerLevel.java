package com.wa.sdk.social.model;

/**
 * One player level: its number and the XP range it covers.
 */
public class WAPlayerLevel {

    private int levelNumber;
    private long minXp;
    private long maxXp;

    public void setLevelNumber(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public void setMinXp(long minXp) {
        this.minXp = minXp;
    }

    public void setMaxXp(long maxXp) {
        this.maxXp = maxXp;
    }
}
