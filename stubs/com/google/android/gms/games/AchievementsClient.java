package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Games' achievements client (see PlayGames). The game's achievements are those
 * it has used: unlocking or revealing one makes a standard achievement, incrementing or setting
 * steps an incremental one of {@link #TOTAL_STEPS} steps, unlocked when they are all done. Each is
 * kept on the device (preference "achievement_" + id) as {type, state, steps}.
 */
public class AchievementsClient {

    public static final int TOTAL_STEPS = 10;
    private static final String PREFIX = "achievement_";

    private final Context context;

    AchievementsClient(Context context) {
        this.context = context;
    }

    public Task<Void> unlockImmediate(String id) {
        if (!PlayGames.isSignedIn(context)) {
            return PlayGames.signInRequired();
        }
        Achievement achievement = read(id, Achievement.TYPE_STANDARD);
        // all steps done, for an incremental one
        save(new Achievement(id, achievement.getType(), Achievement.STATE_UNLOCKED, achievement.getTotalSteps()));
        return Tasks.forResult(null);
    }

    public Task<Void> revealImmediate(String id) {
        if (!PlayGames.isSignedIn(context)) {
            return PlayGames.signInRequired();
        }
        Achievement achievement = read(id, Achievement.TYPE_STANDARD);
        if (achievement.getState() == Achievement.STATE_HIDDEN) {
            save(new Achievement(id, achievement.getType(), Achievement.STATE_REVEALED, achievement.getCurrentSteps()));
        }
        return Tasks.forResult(null);
    }

    /** Adds steps; true when the achievement is unlocked now. */
    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        if (!PlayGames.isSignedIn(context)) {
            return PlayGames.signInRequired();
        }
        Achievement achievement = read(id, Achievement.TYPE_INCREMENTAL);
        return setSteps(achievement, achievement.getCurrentSteps() + numSteps);
    }

    /** Raises the steps done to numSteps (never lowers them); true when unlocked now. */
    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        if (!PlayGames.isSignedIn(context)) {
            return PlayGames.signInRequired();
        }
        Achievement achievement = read(id, Achievement.TYPE_INCREMENTAL);
        return setSteps(achievement, Math.max(numSteps, achievement.getCurrentSteps()));
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        if (!PlayGames.isSignedIn(context)) {
            return PlayGames.signInRequired();
        }
        List<Achievement> achievements = new ArrayList<>();
        for (Map.Entry<String, ?> entry : PlayGames.prefs(context).getAll().entrySet()) {
            if (entry.getKey().startsWith(PREFIX)) {
                achievements.add(read(entry.getKey().substring(PREFIX.length()), Achievement.TYPE_STANDARD));
            }
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(achievements)));
    }

    /** The achievements screen. */
    public Task<Intent> getAchievementsIntent() {
        if (!PlayGames.isSignedIn(context)) {
            return PlayGames.signInRequired();
        }
        return Tasks.forResult(new Intent(context, AchievementsActivity.class));
    }

    private Task<Boolean> setSteps(Achievement achievement, int steps) {
        if (achievement.getType() != Achievement.TYPE_INCREMENTAL) {
            return Tasks.forException(new IllegalStateException("Achievement " + achievement.getAchievementId() + " is not incremental"));
        }
        steps = Math.min(steps, TOTAL_STEPS);
        int state = steps == TOTAL_STEPS ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED;
        save(new Achievement(achievement.getAchievementId(), Achievement.TYPE_INCREMENTAL, state, steps));
        return Tasks.forResult(state == Achievement.STATE_UNLOCKED);
    }

    /** The stored achievement, or a new revealed one of the given type. */
    private Achievement read(String id, int newType) {
        SharedPreferences prefs = PlayGames.prefs(context);
        try {
            JSONObject json = new JSONObject(prefs.getString(PREFIX + id, "{}"));
            return new Achievement(id, json.optInt("type", newType),
                    json.optInt("state", Achievement.STATE_REVEALED), json.optInt("steps"));
        } catch (JSONException e) {
            return new Achievement(id, newType, Achievement.STATE_REVEALED, 0);
        }
    }

    private void save(Achievement achievement) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", achievement.getType()).put("state", achievement.getState())
                    .put("steps", achievement.getCurrentSteps());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        PlayGames.prefs(context).edit().putString(PREFIX + achievement.getAchievementId(), json.toString()).apply();
    }
}
