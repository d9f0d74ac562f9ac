/*
 * Maps each social call onto one method of the shared PlayGamesService, passing the activity,
 * arguments and callback on unchanged; several names differ from the service's, e.g. signInGame
 * goes to signIn2 and increaseAchievement to incrementAchievement. No state is kept here beyond
 * the reference to that service.
 */
package com.wa.sdk.google.social;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.google.PlayGamesService;
import com.wa.sdk.social.WAISocial;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

/**
 * The GOOGLE social component: Play Games sign-in, player and achievements, through
 * PlayGamesService.
 */
public class WAGoogleSocial extends WAISocial {

    /**
     * Taken once when the component is built; every call below goes through this same instance.
     */
    private final PlayGamesService games = PlayGamesService.getInstance();

    /**
     * Always reports the result as not handled, so activity results are left to other components.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void signInGame(Activity activity, WACallback<WAPlayer> callback) {
        games.signIn2(activity, callback);
    }

    @Override
    public void isGameSignedIn(Activity activity, WACallback<WAResult> callback) {
        games.checkSignedIn(activity, callback);
    }

    @Override
    public void getPlayerInfo(Activity activity, WACallback<WAPlayer> callback) {
        games.loadCurrentPlayer(activity, callback);
    }

    /**
     * Without a callback the caller is not told whether the achievements screen opened; the
     * overload below passes one through.
     */
    @Override
    public void displayAchievement(Activity activity) {
        games.showAchievements(activity);
    }

    @Override
    public void displayAchievement(Activity activity, WACallback<WAResult> callback) {
        games.startAchievementsIntent(activity, callback);
    }

    @Override
    public void loadAchievements(Activity activity, boolean force, WACallback<WALoadAchievementResult> callback) {
        games.loadAchievements(activity, force, callback);
    }

    @Override
    public void unlockAchievement(Activity activity, String achievementId, WACallback<WAUpdateAchievementResult> callback) {
        games.unlockAchievement(activity, achievementId, callback);
    }

    /**
     * num goes on unchanged as the number of steps to add; no range check is made here.
     */
    @Override
    public void increaseAchievement(Activity activity, String achievementId, int num, WACallback<WAUpdateAchievementResult> callback) {
        games.incrementAchievement(activity, achievementId, num, callback);
    }

    /**
     * Unlike increaseAchievement, num here is the step count to set, again passed on unchanged.
     */
    @Override
    public void setStepsAchievement(Activity activity, String achievementId, int num, WACallback<WAUpdateAchievementResult> callback) {
        games.setAchievementSteps(activity, achievementId, num, callback);
    }

    @Override
    public void revealAchievement(Activity activity, String achievementId, WACallback<WAUpdateAchievementResult> callback) {
        games.revealAchievement(activity, achievementId, callback);
    }
}
