/*
 * Write-only data holder for one achievement: each of its thirteen fields has a setter, and there
 * are no getters. The setters store values as given, so nothing ties the fields together.
 */
package com.wa.sdk.social.model;

import android.net.Uri;

/**
 * One achievement. Type: 0 standard, 1 incremental (with steps). State: 0 unlocked, 1 revealed,
 * 2 hidden.
 */
public class WAAchievement {

    private String achievementId;
    private String name;
    /**
     * The codes follow the class comment; the setter does not check the range.
     */
    private int type;
    private int state;
    /**
     * The class comment ties steps to incremental achievements. Nothing here links these ints to
     * the type or requires currentSteps to be at most totalSteps.
     */
    private int currentSteps;
    private int totalSteps;
    /**
     * Kept separately from the int step counts, so the text and the numbers can differ if callers
     * set them differently.
     */
    private String formattedCurrentSteps;
    private String formattedTotalSteps;
    private String description;
    private long lastUpdatedTimestamp;
    /**
     * Two android.net.Uri fields, one for each image state.
     */
    private Uri revealedImageUri;
    private Uri unlockedImageUri;
    /**
     * A long that defaults to 0 when never set.
     */
    private long xpValue;

    public void setAchievementId(String achievementId) {
        this.achievementId = achievementId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCurrentSteps(int currentSteps) {
        this.currentSteps = currentSteps;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public void setFormattedCurrentSteps(String formattedCurrentSteps) {
        this.formattedCurrentSteps = formattedCurrentSteps;
    }

    public void setFormattedTotalSteps(String formattedTotalSteps) {
        this.formattedTotalSteps = formattedTotalSteps;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLastUpdatedTimestamp(long lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    public void setRevealedImageUri(Uri revealedImageUri) {
        this.revealedImageUri = revealedImageUri;
    }

    public void setUnlockedImageUri(Uri unlockedImageUri) {
        this.unlockedImageUri = unlockedImageUri;
    }

    public void setXpValue(long xpValue) {
        this.xpValue = xpValue;
    }
}
