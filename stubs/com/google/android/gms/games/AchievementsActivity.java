/*
 * Shows achievements as plain text; any state but unlocked reads as locked, and a failed load
 * leaves the view blank.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;

/**
 * Stand-in for Play Games' achievements screen (see PlayGames): lists the game's achievements with
 * their state.
 */
public class AchievementsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Achievements");
        TextView list = new TextView(this);
        list.setPadding(32, 32, 32, 32);
        setContentView(list);
        PlayGames.getAchievementsClient(this).load(false).addOnSuccessListener(data -> {
            StringBuilder text = new StringBuilder();
            AchievementBuffer buffer = data.get();
            for (Achievement achievement : buffer) {
                text.append(achievement.getName()).append(": ").append(achievement.getState() == Achievement.STATE_UNLOCKED ? "unlocked" : "locked");
                if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                    text.append(" (").append(achievement.getCurrentSteps()).append('/').append(achievement.getTotalSteps()).append(')');
                }
                text.append('\n');
            }
            list.setText(buffer.getCount() == 0 ? "No achievements yet" : text);
        });
    }
}
