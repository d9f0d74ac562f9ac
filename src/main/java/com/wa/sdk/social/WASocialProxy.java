/*
 * Forwards social, invite, gift, achievement, leaderboard and group calls from the app to a
 * platform-specific WAISocial component, which WAComponentFactory supplies from a platform key and
 * the module key "SOC". Every forwarding method follows the same shape: ask the factory for the
 * component, and if it returns null, report error code 400 through the callback when one is given
 * (most methods below the FB section also write an error log), then stop. Otherwise it passes the
 * arguments through unchanged and lets the component drive the callback. The FB methods fix the
 * platform to "FACEBOOK" and the invite-link methods fix it to "WINGA", while getCurrChannel and
 * entryShareInit walk every component registered under "SOC" in WASdkProperties. The class keeps
 * no state of its own, so calls can come in any order.
 */
package com.wa.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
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
import java.util.List;

/**
 * All members are static and there are no fields, so each call gets its component from the factory
 * again and relies on WAComponentFactory and WASdkProperties for any lifetime or caching rules.
 */
public class WASocialProxy {

    /*********************** Common ************************/

    public static boolean isAvailable(String plaf) {
        // Returns true only when the factory yields a non-null component for plaf under "SOC". It
        // is the same lookup every forwarding method makes, so a true result means those methods
        // will not take their 400 path for that plaf.
        return (WAISocial) WAComponentFactory.createComponent(plaf, "SOC") != null;
    }

    /**
     * Picks a platform key from the registered "SOC" components and prefers any platform other
     * than "WINGA". It starts from "" so that an empty registry returns the empty string.
     */
    public static String getCurrChannel() {
        String currChannel = "";
        Collection<WAComponent> list = WASdkProperties.getInstance().getComponentsByModule("SOC").values();
        // The loop keeps overwriting currChannel and breaks at the first key that is not "WINGA".
        // For example, components iterated as WINGA then FACEBOOK give FACEBOOK. Components that
        // are all WINGA give WINGA, because the last key read stays in currChannel. The result
        // depends on the iteration order of the collection returned by getComponentsByModule.
        for (WAComponent comp : list) {
            currChannel = comp.getPlaf();
            // The key is the receiver of equals, so every registered component must return a
            // non-null plaf or this line throws NullPointerException.
            if (!currChannel.equals("WINGA")) {
                break;
            }
        }
        return currChannel;
    }

    /**
     * This is the full share entry point. isOpenUI and extras go to the component as given, and
     * the outcome, including user cancel or success, arrives only through the callback.
     */
    public static void share(Activity activity, String plaf, WAShareContent shareContent, boolean isOpenUI, String extras, WACallback<WAShareResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");

        // A null component means no social module is configured for plaf. The caller gets code 400
        // with a message naming the platform, and both trailing arguments are null. If callback is
        // also null, nothing is reported in this section.
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }

            return;
        }
        waISocial.share(activity, shareContent, isOpenUI, extras, callback);
    }

    /**
     * Convenience overload that always passes isOpenUI as false and otherwise delegates to the
     * method above, so the lookup and error path are shared.
     */
    public static void share(Activity activity, String plaf, WAShareContent shareContent, String extras, WACallback<WAShareResult> callback) {
        share(activity, plaf, shareContent,false,extras,callback);
    }

    /**
     * appLink and previewImageUrl are not checked here. Any validation happens inside the platform
     * component.
     */
    public static void appInvite(Activity activity, String plaf, String appLink, String previewImageUrl, WACallback<com.wa.sdk.common.model.WAResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");

        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        waISocial.appInvite(activity, appLink, previewImageUrl, callback);
    }

    /**
     * offset is passed through unchanged as a long, and its meaning is left to the component.
     */
    public static void queryInvitableFriends(Activity activity, String plaf, long offset, WACallback<WAFriendsResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }

            return;
        }
        waISocial.queryInvitableFriends(activity, offset, callback);
    }

    /**
     * The argument order has callback before extras, matching the component's sendRequest
     * signature. Swapping them at a call site would not compile, because the types differ.
     */
    public static void sendRequest(Activity activity, String plaf, String title, String message, String recipient, String data, List<String> options, WACallback<WARequestSendResult> callback, String extras) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }

            return;
        }
        waISocial.sendRequest(activity, title, message, recipient, data, options, callback, extras);
    }

    /**
     * Lighter sendRequest overload keyed by an invite code instead of title, recipient, data and
     * options. It still takes the same lookup and 400 path.
     */
    public static void sendRequest(Activity activity, String plaf, String inviteCode, String message, WACallback<WARequestSendResult> callback, String extras) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }

            return;
        }
        waISocial.sendRequest(activity, inviteCode, message, callback, extras);
    }

    /**
     * excludes is handed to the component as the same List reference. This method makes no copy.
     */
    public static void gameInvite(Activity activity, String plaf, String inviteCode, String message, List<String> excludes, WACallback<WAInviteResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }

            return;
        }
        waISocial.gameInvite(activity, inviteCode, message, excludes, callback);
    }

    /**
     * The Context argument is only part of the signature. The component receives source,
     * userIdList and callback exactly as the overload below does, so both overloads produce the
     * same result.
     */
    public static void createInviteRecord(Context activity, String plaf, String source, Collection<String> userIdList, WACallback<com.wa.sdk.common.model.WAResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }

            return;
        }
        waISocial.createInviteRecord(source, userIdList, callback);
    }

    /**
     * 添加一条邀请下载奖励记录
     * @param source 触发奖励的渠道
     * @param userIdList: 被邀请的好友列表
     */
    public static void createInviteRecord(String plaf, String source, Collection<String> userIdList, WACallback<com.wa.sdk.common.model.WAResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }

            return;
        }
        waISocial.createInviteRecord(source, userIdList, callback);
    }

    /**
     * Only the activity and callback are forwarded. Whether a reward applies is decided by the
     * component.
     */
    public static void inviteInstallReward(Activity activity, String plaf, WACallback<com.wa.sdk.common.model.WAResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }

            return;
        }
        waISocial.inviteInstallReward(activity, callback);
    }

    /**
     * Same forwarding as the overload without an Activity. The component's inviteEventReward
     * receives only source and callback.
     */
    public static void inviteEventReward(Activity activity, String plaf, String source, WACallback<com.wa.sdk.common.model.WAResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }

            return;
        }
        waISocial.inviteEventReward(source, callback);
    }

    /**
     * Activity-free form of inviteEventReward, for callers that have no Activity at hand.
     */
    public static void inviteEventReward(String plaf, String source, WACallback<com.wa.sdk.common.model.WAResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }

            return;
        }
        waISocial.inviteEventReward(source, callback);
    }
    /**
     * Result delivery, paging and errors after the lookup are all the component's responsibility.
     */
    public static void queryFriends(Activity activity, String plaf, WACallback<WAFriendsResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }

            return;
        }
        waISocial.queryFriends(activity, callback);
    }

    /*********************** FB Specified ************************/

    public static void queryFBGraphObjects(Activity activity, String requestId, WACallback<WAFBGraphObjectResult> callback) {
        // FB-only calls do not take a platform key. They always look up "FACEBOOK", so they fail
        // with 400 whenever that platform has no "SOC" component, whatever other platforms are
        // present.
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }

            return;
        }
        waISocial.queryFBGraphObjects(activity, requestId, callback);
    }

    /**
     * userIds is forwarded as-is. An empty or null list is interpreted by the Facebook component,
     * not here.
     */
    public static void fbSendGift(Activity activity, String title, String message, String data, List<String> userIds, WACallback<WAGiftingResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }

            return;
        }
        waISocial.fbSendGift(activity, title, message, data, userIds, callback);
    }

    /**
     * Mirrors fbSendGift, but options takes the place of the recipient list.
     */
    public static void fbAskForGift(Activity activity, String title, String message, String data, List<String> options, WACallback<WAGiftingResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }

            return;
        }
        waISocial.fbAskForGift(activity, title, message, data, options, callback);
    }

    /**
     * Read-only query. The result type WAFBGameRequestResult is shared with
     * fbQueryAskForGiftRequests.
     */
    public static void fbQueryReceivedGifts(Activity activity, WACallback<WAFBGameRequestResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }

            return;
        }
        waISocial.fbQueryReceivedGifts(activity, callback);
    }

    /**
     * Same lookup as fbQueryReceivedGifts. The difference is only in which component method is
     * called.
     */
    public static void fbQueryAskForGiftRequests(Activity activity, WACallback<WAFBGameRequestResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }

            return;
        }
        waISocial.fbQueryAskForGiftRequests(activity, callback);
    }

    /**
     * requestId is passed through unchanged, and the generic WAResult callback reports success or
     * failure of the deletion.
     */
    public static void fbDeleteRequest(Activity activity, String requestId, WACallback<com.wa.sdk.common.model.WAResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }

            return;
        }
        waISocial.fbDeleteRequest(activity, requestId, callback);
    }

    /********************* game services *******************/

    public static void signInGame(Activity activity, String plaf, WACallback<WAPlayer> callback) {
        // From this section on, a missing component is also written to the error log under the tag
        // "WA_INTERFACE_5.3.0". The failure therefore stays visible even when the caller passes a
        // null callback.
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Sign in game service failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.signInGame(activity, callback);
    }

    /**
     * Uses the same failure log text as signInGame, so log lines alone do not tell the two calls
     * apart.
     */
    public static void getPlayerInfo(Activity activity, String plaf, WACallback<WAPlayer> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Sign in game service failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.getPlayerInfo(activity, callback);
    }

    public static void unlockAchievement(Activity activity, String plaf, String achievementId, WACallback<WAUpdateAchievementResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Unlock achievement failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.unlockAchievement(activity, achievementId, callback);
    }

    /**
     * incrementAmount is not range-checked here. Zero or negative values reach the component
     * unchanged.
     */
    public static void increaseAchievement(Activity activity, String plaf, String achievementId, int incrementAmount, WACallback<WAUpdateAchievementResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Increase achievement failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.increaseAchievement(activity, achievementId, incrementAmount, callback);
    }

    /**
     * Overload with no callback. A missing component can only be seen in the error log.
     */
    public static void displayAchievement(Activity activity, String plaf) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            LogUtil.e("WA_INTERFACE_5.3.0", "Display achievement failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.displayAchievement(activity);
    }

    /**
     * Callback variant of displayAchievement. It reports 400 before logging, in the same order as
     * the other game-service methods.
     */
    public static void displayAchievement(Activity activity, String plaf, WACallback<com.wa.sdk.common.model.WAResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Display achievement failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.displayAchievement(activity, callback);
    }

    /**
     * Unlike its siblings, this method logs before calling back, and the callback message is the
     * log text rather than the usual "not found module" message. Callers matching on the message
     * text should note the difference.
     */
    public static void isGameSignedIn(Activity activity, String plaf, WACallback<com.wa.sdk.common.model.WAResult> callback){
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            LogUtil.e("WA_INTERFACE_5.3.0", "Display achievement failed: Platform \"" + plaf +"\" not found");
            if (null != callback) {
                callback.onError(400, "Display achievement failed: Platform \"" + plaf +"\" not found",null,null);
            }
            return;
        }

        waISocial.isGameSignedIn(activity,callback);
    }

    /**
     * numSteps is forwarded without validation, as increaseAchievement does with its amount.
     * Limits are the component's concern.
     */
    public static void setStepsAchievement(Activity activity, String plaf, String achievementId, int numSteps, WACallback<WAUpdateAchievementResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Set achievement steps failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.setStepsAchievement(activity, achievementId, numSteps, callback);
    }

    /**
     * Same shape as unlockAchievement, but it calls revealAchievement on the component.
     */
    public static void revealAchievement(Activity activity, String plaf, String achievementId, WACallback<WAUpdateAchievementResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Reveal achievement failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.revealAchievement(activity, achievementId, callback);
    }

    /**
     * forceReload is passed straight through. Any cache behind it belongs to the component.
     */
    public static void loadAchievements(Activity activity, String plaf, boolean forceReload, WACallback<WALoadAchievementResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Load achievements failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.loadAchievements(activity, forceReload, callback);
    }

    /********************* Group *******************/

    public static void getGroupByGid(Activity activity, String plaf, String[] gids, String extras, WACallback<WAGroupResult> callback) {
        // The gids array is forwarded by reference, so later changes to it by the caller could be
        // seen by the component if the call runs asynchronously.
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Get group by id failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.getGroupByGid(activity, gids, extras, callback);
    }

    /**
     * extras is an opaque string handed to the component unchanged. This class never parses it.
     */
    public static void getCurrentAppLinkedGroup(Activity activity, String plaf, String extras, WACallback<WAGroupResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Get Current app linked group failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.getCurrentAppLinkedGroup(activity, extras, callback);
    }

    /**
     * Same lookup and error path as getCurrentAppLinkedGroup, calling getCurrentUserGroup instead.
     */
    public static void getCurrentUserGroup(Activity activity, String plaf, String extras, WACallback<WAGroupResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Get current user group failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.getCurrentUserGroup(activity, extras, callback);
    }

    /**
     * Membership is delivered as a Boolean through the callback, and the lookup failure uses the
     * same 400 code as the other methods.
     */
    public static void isCurrentUserGroupMember(Activity activity, String plaf, String gid, String extras, WACallback<Boolean> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Get current user if member of group failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.isCurrentUserGroupMember(activity, gid, extras, callback);
    }

    /**
     * gid and extras reach the component in that order, which matches the parameter order here.
     */
    public static void joinGroup(Activity activity, String plaf, String gid, String extras, WACallback<com.wa.sdk.common.model.WAResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Join group failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.joinGroup(activity, gid, extras, callback);
    }

    /**
     * No callback is available, so a missing component is only logged. Note that the component
     * receives extras before pageId, the same order as this method's parameters.
     */
    public static void openGroupPage(Activity activity, String plaf, String extras, String pageId) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            LogUtil.e("WA_INTERFACE_5.3.0", "Open group page failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.openGroupPage(activity, extras, pageId);
    }


    /**
     * The result arrives as a String through the callback. Its format is defined by the component.
     */
    public static void queryInitInfoIntent(Activity activity, String plaf, WACallback<String> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Query Init Info Intent failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.queryInitInfoIntent(activity, callback);
    }

    /**
     * userId is forwarded unchanged, and the detail comes back as a String.
     */
    public static void queryUserDetail(Activity activity, String plaf, String userId, WACallback<String> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Query User Detail failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.queryUserDetail(activity, userId, callback);
    }

    /**
     * message is the only content forwarded. The invite UI and its outcome belong to the
     * component.
     */
    public static void inviteFriendUI(Activity activity, String plaf, String message, WACallback<WARequestSendResult> callback){
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Invite Friend UI failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.inviteFriendUI(activity, message, callback);
    }


    /**
     * score and leaderboardId are forwarded unchanged, and the component reports an Integer
     * through the callback.
     */
    public static void uploadScore(Activity activity, String plaf, int score, String leaderboardId, WACallback<Integer> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Upload Score failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.uploadScore(activity, score, leaderboardId, callback);
    }

    /**
     * maxResults is not clamped here. Zero, negative or very large values reach the component as
     * given.
     */
    public static void queryRankFriend(Activity activity, String plaf, int maxResults, boolean forceReload, WACallback<WARankResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Query Rank Friend failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.queryRankFriend(activity, maxResults, forceReload, callback);
    }

    /**
     * Same parameters as queryRankFriend, but it calls the global ranking method.
     */
    public static void queryGlobalRankList(Activity activity, String plaf, int maxResults, boolean forceReload, WACallback<WARankResult> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Query Global Rank List failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.queryGlobalRankList(activity, maxResults, forceReload, callback);
    }

    /**
     * UI variant. It takes no forceReload flag and reports an Integer result.
     */
    public static void queryGlobalRankListUI(Activity activity, String plaf, int maxResults, WACallback<Integer> callback) {
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent(plaf, "SOC");
        if(null == waISocial) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + plaf +"\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Query Global Rank List UI failed: Platform \"" + plaf +"\" not found");
            return;
        }
        waISocial.queryGlobalRankListUI(activity, maxResults, callback);
    }

    /******************* entry share intent *******************/
    public static void entryShareInit(Activity activity, Intent intent) {
        // Fans the incoming intent out to every registered "SOC" component, not just one platform.
        // Each registry entry is turned into a WAISocial through the factory, using that entry's
        // own plaf and module.
        Collection<WAComponent> list = WASdkProperties.getInstance().getComponentsByModule("SOC").values();
        for(WAComponent comp : list) {
            WAISocial waISocial = (WAISocial) WAComponentFactory.createComponent(comp.getPlaf(), comp.getModule());
            // Entries the factory cannot resolve are skipped without a log or error. This method
            // has no callback, so a missing platform goes unnoticed here.
            if(null != waISocial) {
                // Every resolved component sees the same activity and intent in turn. One
                // component's handling should not depend on another having run first.
                waISocial.entryShareInit(activity, intent);
            }
        }
    }

    /**
     * shared Invited friend
     * @param source event resource
     */
    public static void shareInviteLink(Activity activity, int source, WACallback<Void> callback) {
        // Always targets the "WINGA" platform, regardless of which channel getCurrChannel would
        // report.
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent("WINGA", "SOC");
        if (waISocial == null){
            if (null != callback) {
                // The callback message names no platform because the key is fixed to "WINGA".
                callback.onError(400, "shareInviteLink not fount wa social module", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0",  "shareInviteLink not fount wa social module");
            return;
        }
        waISocial.shareInviteLink(activity, source, callback);
    }

    /**
     * get share friends count
     */
    public static void getShareFriendsCount(WACallback<Integer> callback) {
        // Needs no Activity. The count is produced by the "WINGA" component and delivered as an
        // Integer.
        WAISocial waISocial = (WAISocial)WAComponentFactory.createComponent("WINGA", "SOC");
        if (waISocial == null){
            if (null != callback) {
                // Same 400 code and log pattern as shareInviteLink, with the method name in the
                // message.
                callback.onError(400, "getShareFriendsCount not fount wa social module", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0",  "getShareFriendsCount not fount wa social module");
            return;
        }
        waISocial.getShareFriendsCount(callback);
    }

}
