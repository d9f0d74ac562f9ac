package com.google.android.gms.games.achievement;

import android.net.Uri;

import com.google.android.gms.games.AchievementsClient;

/**
 * Stand-in for Play Games' Achievement (see com.google.android.gms.games.PlayGames): one of the
 * game's achievements, named by its id; it has no images and gives no experience.
 */
public class Achievement {

    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String id;
    private final int type;
    private final int state;
    private final int currentSteps;

    public Achievement(String id, int type, int state, int currentSteps) {
        this.id = id;
        this.type = type;
        this.state = state;
        this.currentSteps = currentSteps;
    }

    public String getAchievementId() {
        return id;
    }

    public String getName() {
        // Gives the id, unlike Play Games, which gives the achievement's own name.
        return id;
    }

    public String getDescription() {
        return "";
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        // A fixed total for every incremental one, unlike Play Games, where each has its own.
        return type == TYPE_INCREMENTAL ? AchievementsClient.TOTAL_STEPS : 0;
    }

    public String getFormattedCurrentSteps() {
        return String.valueOf(currentSteps);
    }

    public String getFormattedTotalSteps() {
        return String.valueOf(getTotalSteps());
    }

    public long getLastUpdatedTimestamp() {
        return -1;
    }

    public Uri getRevealedImageUri() {
        return null;
    }

    public Uri getUnlockedImageUri() {
        return null;
    }

    public long getXpValue() {
        return 0;
    }
}
