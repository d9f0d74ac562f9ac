package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Play Games' AchievementBuffer (see com.google.android.gms.games.PlayGames): the
 * loaded achievements.
 */
public class AchievementBuffer implements Iterable<Achievement> {

    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    public int getCount() {
        return achievements.size();
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    /**
     * Empty here; the Play Games buffer frees its data.
     */
    public void release() {
    }
}
