/*
 * Declares the SDK's social operations as an abstract base class, and most of them take an
 * Activity and report a typed result through a WACallback. Every method except onActivityResult
 * has an empty body. A concrete subclass overrides only the operations it supports, and calls to
 * the rest return without doing anything. Because those empty bodies never touch the callback, a
 * caller of an unsupported operation never hears of either success or failure.
 */
package com.wa.sdk.social;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.social.model.WAFBGameRequestResult;
import com.wa.sdk.social.model.WAFBGraphObjectResult;
import com.wa.sdk.social.model.WAFriendsResult;
import com.wa.sdk.social.model.WAGiftingResult;
import com.wa.sdk.social.model.WAGroupResult;
import com.wa.sdk.social.model.WAInviteResult;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WARankResult;
import com.wa.sdk.social.model.WARequestSendResult;
import com.wa.sdk.social.model.WAShareContent;
import com.wa.sdk.social.model.WAShareResult;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Cannot be instantiated directly. A subclass must supply onActivityResult, and may leave any
 * other method as its inherited no-op.
 */
public abstract class WAISocial {

    /**
     * The default does nothing and never invokes the callback, as with every non-abstract method
     * here. An override must call the callback itself on both success and failure, or the caller
     * waits forever.
     */
    public void queryFriends(Activity activity, WACallback<WAFriendsResult> callback) {}

    /**
     * This shorter overload does not forward to the longer one below, since both bodies are empty.
     * A subclass that overrides only one form leaves the other as a silent no-op.
     */
    public void sendRequest(Activity activity, String title, String content, WACallback<WARequestSendResult> callback, String option) {}

    public void sendRequest(Activity activity, String title, String content, String data, String toUsers, List<String> suggestedUsers, WACallback<WARequestSendResult> callback, String option) {}

    public void queryUserDetail(Activity activity, String users, WACallback<String> callback) {}

    public void appInvite(Activity activity, String title, String url, WACallback<WAResult> callback) {}

    public void createInviteRecord(String users, Collection<String> inviteCodes, WACallback<WAResult> callback) {}

    public void queryInvitableFriends(Activity activity, long suggestNumber, WACallback<WAFriendsResult> callback) {}

    /**
     * This is the only abstract member, so every concrete subclass must implement it, even one
     * that supports none of the other operations.
     */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);
    
    public void signInGame(Activity activity, WACallback<WAPlayer> callback) {}

	public void isGameSignedIn(Activity activity, WACallback<WAResult> callback) {}

	public void uploadScore(Activity activity, int score, String leaderboardId, WACallback<Integer> callback) {}

	/**
	 * The callback-free overload gives the caller no completion signal. Neither default forwards
	 * to the other, so each form must be overridden separately.
	 */
	public void displayAchievement(Activity activity) {}
	public void displayAchievement(Activity activity, WACallback<WAResult> callback) {}

	public void loadAchievements(Activity activity, boolean force, WACallback<WALoadAchievementResult> callback) {}

	public void unlockAchievement(Activity activity, String achievementId, WACallback<WAUpdateAchievementResult> callback) {}
	/**
	 * increaseAchievement and setStepsAchievement share the same parameter list but are separate
	 * defaults, so overriding one does not provide the other.
	 */
	public void increaseAchievement(Activity activity, String achievementId, int num, WACallback<WAUpdateAchievementResult> callback) {}

	public void setStepsAchievement(Activity activity, String achievementId, int num, WACallback<WAUpdateAchievementResult> callback) {}
	public void revealAchievement(Activity activity, String achievementId, WACallback<WAUpdateAchievementResult> callback) {}

    public void shareLink(Activity activity, String message, String link, String quote, WACallback<Void> callback) {}

    /**
     * 分享已经集成到应用中的分享功能
     *
     * @param activity
     * @param shareContent
     * @param forceWebDialog
     * @param module
     * @param callback
     */
    public void share(Activity activity, WAShareContent shareContent, boolean forceWebDialog, String module, WACallback<WAShareResult> callback) {}

    /**
     * Takes an Intent instead of a callback, so any outcome of this call is not reported through
     * it.
     */
    public void entryShareInit(Activity activity, Intent intent) {}

    public void fbQueryReceivedGifts(Activity activity, WACallback<WAFBGameRequestResult> callback) {}

    public void fbQueryAskForGiftRequests(Activity activity, WACallback<WAFBGameRequestResult> callback) {}

    public void fbAskForGift(Activity activity, String message, String title, String data, List<String> suggestedUsers, WACallback<WAGiftingResult> callback) {}

    public void fbSendGift(Activity activity, String message, String title, String data, List<String> suggestedUsers, WACallback<WAGiftingResult> callback) {}

    public void fbDeleteRequest(Activity activity, String requestId, WACallback<WAResult> callback) {}

    public void inviteFriendUI(Activity activity, String message, WACallback<WARequestSendResult> callback) {}

    public void gameInvite(Activity activity, String message, String title, List<String> suggestedUsers, WACallback<WAInviteResult> callback) {}

    /**
     * One of the few methods with neither an Activity nor a callback. The default ignores both the
     * link and the parameter map.
     */
    public void handleDeepLink(String webLink, HashMap<String, String> urlParams) {}

    public void openGroupPage(Activity activity, String gid, String param) {}

    public void inviteInstallReward(Activity activity, WACallback<WAResult> callback) {}

    public void inviteEventReward(String eventName, WACallback<WAResult> callback) {}

    public void getCurrentAppLinkedGroup(Activity activity, String option, WACallback<WAGroupResult> callback) {}

    public void getCurrentUserGroup(Activity activity, String option, WACallback<WAGroupResult> callback) {}

    public void getGroupByGid(Activity activity, String[] gids, String option, WACallback<WAGroupResult> callback) {}

    public void joinGroup(Activity activity, String gid, String option, WACallback<WAResult> callback) {}

    public void isCurrentUserGroupMember(Activity activity, String gid, String option, WACallback<Boolean> callback) {}

    /**
     * The short and long invite-link generators are independent empty defaults, so a subclass
     * supporting both must override both.
     */
    public void generateInviteLink(String gameCodeName, String inviteCode, HashMap<String, String> params, WACallback<String> callback) {}

    public void generateInviteLinkLong(String gameCodeName, String inviteCode, HashMap<String, String> params, WACallback<String> callback) {}

    public void shareInviteLink(Activity activity, int gameRes, WACallback<Void> callback) {}

    public void queryInitInfoIntent(Activity activity,  WACallback<String> callback) {}

    public void queryFBGraphObjects(Activity activity, String path, WACallback<WAFBGraphObjectResult> callback) {}

    /**
     * The global and friend rank queries take the same count and direction arguments, but each
     * default returns without calling its callback.
     */
    public void queryGlobalRankList(Activity activity, int count, boolean direction, WACallback<WARankResult> callback) {}

    public void queryRankFriend(Activity activity, int count, boolean direction, WACallback<WARankResult> callback) {}

    public void queryGlobalRankListUI(Activity activity, int resId, WACallback<Integer> callback) {}

    public void getShareFriendsCount(WACallback<Integer> callback) {}

    /**
     * Both signInGame and getPlayerInfo report a WAPlayer, but they are independent defaults, so
     * neither supplies a player unless a subclass overrides it.
     */
    public void getPlayerInfo(Activity activity, WACallback<WAPlayer> callback) {}
}
