/*
 * Wraps the Play Games Services players, sign-in and achievements clients behind WACallback. Each
 * public method starts one asynchronous task for the given activity and reports through the
 * callback. Successes come back as code 200 with an SDK model object converted from the Google
 * one, and failures go through notifyFailure, which maps API status codes and turns
 * sign-in-required into -605. signIn2 chains into loadCurrentPlayer once authentication succeeds.
 * Apart from the lazily created singleton, no state is kept.
 */
package com.wa.sdk.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerLevel;
import com.google.android.gms.games.PlayerLevelInfo;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.social.model.WAAchievement;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WAPlayerLevel;
import com.wa.sdk.social.model.WAPlayerLevelInfo;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

import java.util.ArrayList;
import java.util.List;

public final class PlayGamesService {

    private PlayGamesService() {

    }

    /**
     * Created lazily under a class lock; the service holds no other state, so one instance serves
     * every activity.
     */
    private static PlayGamesService instance = null;

    public static PlayGamesService getInstance() {
        // Locking on the class object stops two threads from each creating an instance.
        synchronized (PlayGamesService.class) {
            if (instance == null)
                instance = new PlayGamesService();
        }
        return instance;
    }

    /**
     * Passed to startActivityForResult when the achievements screen opens.
     */
    private static final int achievementsRequestCode = WACallbackManagerImpl.RequestCodeOffset.DisplayAchievement.toRequestCode();

    /**
     * The success message is null, so notifySuccess reports "success"; the payload is the
     * converted player, or null if the task yields no player.
     */
    public void loadCurrentPlayer(Activity activity, final WACallback callback) {
        PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                notifySuccess(callback, null, toWAPlayer(player));
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                notifyFailure(callback, e);
            }
        });
    }

    /**
     * Only an authenticated result continues into loadCurrentPlayer, so the callback fires once
     * with the player. An unauthenticated result gives code 400 without a player lookup, and a
     * task failure goes through notifyFailure.
     */
    public void signIn2(final Activity activity, final WACallback callback) {
        PlayGames.getGamesSignInClient(activity).signIn().addOnSuccessListener(new OnSuccessListener<AuthenticationResult>() {
            @Override
            public void onSuccess(AuthenticationResult signinResult) {
                if (signinResult.isAuthenticated()) {
                    loadCurrentPlayer(activity, callback);
                } else {
                    if (callback != null) {
                        callback.onError(400, "signIn isAuthenticated false", null, null);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                notifyFailure(callback, e);
            }
        });
    }

    /**
     * Only checks the current state: success is code 200 with no payload. Both an unauthenticated
     * result and a failed task give -605, and the failure also passes the exception on.
     */
    public void checkSignedIn(Activity activity, final WACallback callback) {
        PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnSuccessListener(new OnSuccessListener<AuthenticationResult>() {
            @Override
            public void onSuccess(AuthenticationResult authenticationResult) {
                if (callback != null) {
                    if (authenticationResult.isAuthenticated()) {
                        callback.onSuccess(200, "success", null);
                    } else {
                        LogUtil.e(LogTag.TAG, "isSignedIn: isAuthenticated return false, need sign");
                        callback.onError(-605, "isSignedIn: isAuthenticated return false, need sign", null, null);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                LogUtil.e(LogTag.TAG, "isSignedIn: isAuthenticated failure -> " + e.getMessage());
                if (callback != null) {
                    callback.onError(-605, e.getMessage(), null, e);
                }
            }
        });
    }

    /**
     * On success the payload is a WAUpdateAchievementResult with only the achievement id set.
     */
    public void unlockAchievement(Activity activity, final String achievementId, final WACallback callback) {
        PlayGames.getAchievementsClient(activity).unlockImmediate(achievementId).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                WAUpdateAchievementResult result = new WAUpdateAchievementResult(200, "Unlock achievement success!");
                result.setAchievementId(achievementId);
                notifySuccess(callback, result.getMessage(), result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                notifyFailure(callback, e);
            }
        });
    }

    /**
     * The task's Boolean, true when this call unlocked the achievement, becomes the result's
     * unlocked flag.
     */
    public void setAchievementSteps(Activity activity, final String achievementId, final int numOfSteps, final WACallback callback) {
        PlayGames.getAchievementsClient(activity).setStepsImmediate(achievementId, numOfSteps).addOnSuccessListener(new OnSuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                WAUpdateAchievementResult result = new WAUpdateAchievementResult(200, "Set achievement step success!");
                result.setAchievementId(achievementId);
                result.setUnlocked(aBoolean);
                notifySuccess(callback, result.getMessage(), result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                notifyFailure(callback, e);
            }
        });
    }

    /**
     * With a null callback, a failure to get the intent is only logged, and only when it is an
     * ApiException.
     */
    public void showAchievements(Activity activity) {
        startAchievementsIntent(activity, null);
    }

    /**
     * The callback is used only on failure; when the intent arrives, the screen is launched and
     * the callback is never called.
     */
    public void startAchievementsIntent(final Activity activity, final WACallback callback) {
        PlayGames.getAchievementsClient(activity).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                activity.startActivityForResult(intent, achievementsRequestCode);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                notifyFailure(callback, e);
            }
        });
    }

    /**
     * Adds numOfSteps to the current progress, where setAchievementSteps sets the count outright;
     * the unlocked flag is reported the same way as there.
     */
    public void incrementAchievement(Activity activity, final String achievementId, int numOfSteps, final WACallback callback) {
        PlayGames.getAchievementsClient(activity).incrementImmediate(achievementId, numOfSteps).addOnSuccessListener(new OnSuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                WAUpdateAchievementResult result = new WAUpdateAchievementResult(200, "Increase achievement success!");
                result.setAchievementId(achievementId);
                result.setUnlocked(aBoolean);
                notifySuccess(callback, result.getMessage(), result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                notifyFailure(callback, e);
            }
        });
    }

    /**
     * Same reporting pattern as unlockAchievement, with only the achievement id in the result.
     */
    public void revealAchievement(Activity activity, final String achievementId, final WACallback callback) {
        PlayGames.getAchievementsClient(activity).revealImmediate(achievementId).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                WAUpdateAchievementResult result = new WAUpdateAchievementResult(200, "reveal achievement success!");
                result.setAchievementId(achievementId);
                notifySuccess(callback, result.getMessage(), result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                notifyFailure(callback, e);
            }
        });
    }

    public void loadAchievements(Activity activity, boolean forceReload, final WACallback callback) {
        PlayGames.getAchievementsClient(activity).load(forceReload).addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
            @Override
            public void onSuccess(AnnotatedData<AchievementBuffer> achievementBufferAnnotatedData) {
                WALoadAchievementResult result = new WALoadAchievementResult(200, "Load achievement success");
                AchievementBuffer achievementBuffer = achievementBufferAnnotatedData.get();
                // The entries are copied into plain objects before the buffer is released, because
                // a released data buffer's entries must not be read any more.
                List<WAAchievement> achievementList = toWAAchievements(achievementBuffer);
                if (achievementBuffer != null) {
                    achievementBuffer.release();
                }
                result.addAll(achievementList);
                notifySuccess(callback, result.getMessage(), result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                notifyFailure(callback, e);
            }
        });
    }


    /**
     * Tagged "GOOGLE"; the display name fills both displayName and name, and the title is always
     * empty.
     */
    private WAPlayer toWAPlayer(Player player) {
        if (player == null)
            return null;
        WAPlayer p = new WAPlayer("GOOGLE");
        p.setPlayerId(player.getPlayerId());
        p.setDisplayName(player.getDisplayName());
        p.setName(player.getDisplayName());
        p.setTitle("");
        PlayerLevelInfo levelInfo = player.getLevelInfo();
        // Level data is copied only when present; the current and next levels are each copied
        // field by field into a new WAPlayerLevel.
        if (levelInfo != null) {
            WAPlayerLevelInfo info = new WAPlayerLevelInfo();
            PlayerLevel level = levelInfo.getCurrentLevel();
            WAPlayerLevel waLevel = new WAPlayerLevel();
            waLevel.setLevelNumber(level.getLevelNumber());
            waLevel.setMaxXp(level.getMaxXp());
            waLevel.setMinXp(level.getMinXp());
            info.setCurrentLevel(waLevel);
            info.setCurrentXpTotal(levelInfo.getCurrentXpTotal());
            info.setLastLevelUpTimestamp(levelInfo.getLastLevelUpTimestamp());
            level = levelInfo.getNextLevel();
            waLevel = new WAPlayerLevel();
            waLevel.setLevelNumber(level.getLevelNumber());
            waLevel.setMaxXp(level.getMaxXp());
            waLevel.setMinXp(level.getMinXp());
            info.setNextLevel(waLevel);
            info.setMaxLevel(levelInfo.isMaxLevel());
            p.setLevelInfo(info);
        }
        // Image URIs and URLs are copied unchanged for the landscape banner, portrait banner,
        // high-res image and icon.
        p.setBannerImageLandScapeUri(player.getBannerImageLandscapeUri());
        p.setBannerImageLandScapeUrl(player.getBannerImageLandscapeUrl());
        p.setBannerImagePortraitUri(player.getBannerImagePortraitUri());
        p.setBannerImagePortraitUrl(player.getBannerImagePortraitUrl());
        p.setHiResImageUri(player.getHiResImageUri());
        p.setHiResImageUrl(player.getHiResImageUrl());
        p.setIconImageUri(player.getIconImageUri());
        p.setIconImageUrl(player.getIconImageUrl());
        p.setLastPlayedWithTimestamp(player.getLastPlayedWithTimestamp());
        p.setRetrievedTimestamp(player.getRetrievedTimestamp());
        p.setHasHiResImage(player.hasHiResImage());
        p.setHasIconImage(player.hasIconImage());
        return p;
    }

    /**
     * Returns null, not an empty list, for a null or empty buffer; null entries are skipped.
     */
    private List<WAAchievement> toWAAchievements(AchievementBuffer achievementBuffer) {
        if (achievementBuffer == null || achievementBuffer.getCount() < 1)
            return null;
        List<WAAchievement> list = new ArrayList<>();
        for (Achievement achievement : achievementBuffer) {
            if (achievement == null)
                continue;
            WAAchievement waAchievement = new WAAchievement();
            waAchievement.setAchievementId(achievement.getAchievementId());
            waAchievement.setName(achievement.getName());
            // Standard maps to type 0, and incremental to type 1 with its step counts and
            // formatted step strings copied; any other type leaves the type unset.
            switch (achievement.getType()) {
                case Achievement.TYPE_STANDARD:
                    waAchievement.setType(0);
                    break;
                case Achievement.TYPE_INCREMENTAL:
                    waAchievement.setType(1);
                    waAchievement.setCurrentSteps(achievement.getCurrentSteps());
                    waAchievement.setFormattedCurrentSteps(achievement.getFormattedCurrentSteps());
                    waAchievement.setFormattedTotalSteps(achievement.getFormattedTotalSteps());
                    waAchievement.setTotalSteps(achievement.getTotalSteps());
                    break;
            }
            // Unlocked maps to state 0, revealed to 1 and hidden to 2; for example, an unlocked
            // standard achievement ends up as type 0, state 0.
            switch (achievement.getState()) {
                case Achievement.STATE_HIDDEN:
                    waAchievement.setState(2);
                    break;
                case Achievement.STATE_REVEALED:
                    waAchievement.setState(1);
                    break;
                case Achievement.STATE_UNLOCKED:
                    waAchievement.setState(0);
                    break;
            }
            waAchievement.setDescription(achievement.getDescription());
            waAchievement.setLastUpdatedTimestamp(achievement.getLastUpdatedTimestamp());
            waAchievement.setRevealedImageUri(achievement.getRevealedImageUri());
            waAchievement.setUnlockedImageUri(achievement.getUnlockedImageUri());
            waAchievement.setXpValue(achievement.getXpValue());
            list.add(waAchievement);
        }
        return list;
    }


    /**
     * The code is always 200, and a null or empty message is replaced by "success".
     */
    private void notifySuccess(WACallback callback, String msg, Object responseObj) {
        if (callback != null) {
            callback.onSuccess(200, TextUtils.isEmpty(msg) ? "success" : msg, responseObj);
        }
    }

    /**
     * A non-ApiException error gives code 400 with the exception's message. For an ApiException
     * the status itself becomes the code, so status 13 is reported as code 13, and the message is
     * replaced by the status name from CommonStatusCodes.
     */
    private void notifyFailure(WACallback callback, Exception error) {
        String message = error.getMessage();
        int code = 400;
        if (error instanceof ApiException) {
            int status = ((ApiException) error).getStatusCode();
            // status 4: sign in required
            if (status == 4) {
                // Uses the same -605 as checkSignedIn, so callers can treat a missing sign-in the
                // same way in both places.
                code = -605;
            } else {
                code = status;
            }
            message = CommonStatusCodes.getStatusCodeString(status);
            LogUtil.e(LogTag.TAG, "Game Service Failure, Status Code:" + status + ", Debug Message:" + message);
        }
        // The ApiException log line above is written even when there is no callback to notify.
        if (callback != null) {
            callback.onError(code, message, null, error);

        }
    }

}
