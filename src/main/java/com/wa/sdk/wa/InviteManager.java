/*
 * Runs an invite-and-reward flow that is active only when a template id is stored in the SDK
 * config preferences. On initialize it fetches an invite config from the server, watches tracked
 * events for the configured report-timing event, and replays reward reports cached by earlier
 * failed attempts. For an inviting user, shareInvite generates a short link through the AppsFlyer
 * social component, registers it with the server, then shares it through Facebook or the system
 * share sheet. For an invited user, handleSubscribeForDeepLink stores incoming invite data, which
 * requestReward sends when the report-timing event fires, caching the request until the server
 * accepts it.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WACallbackWrapper;
import com.wa.sdk.common.model.WACommCallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAActivityLifecycleUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.social.WAISocial;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.track.observer.WATrackEventObservable;
import com.wa.sdk.track.observer.WATrackEventObserver;
import com.wa.sdk.wa.social.receiver.SysShareBroadcastReceiver;
import com.wa.sdk.wa.track.EventTracker;
import com.wa.sdk.wa.track.model.Event;
import com.wa.sdk.wa.widget.LoadingDialog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONObject;

public class InviteManager{

    /**
     * Set only by initialize; shareInvite and getInvitedCount refuse to run while it is false, so
     * initialize must be called first.
     */
    private boolean oneLinkEnabled;
    /**
     * Null until requestInviteConfig succeeds; generateInviteLink fetches it on demand while it is
     * null, and the event observer falls back to a default event name while it is null or its
     * reportTiming is empty.
     */
    private InviteConfig inviteConfig = null;
    /**
     * Registered with the event tracker by initialize. When a tracked event's name equals
     * reportTiming (ghw_self_tutorial_completed by default), it sends the stored user_invite
     * deep-link data, if any, as a reward request.
     */
    private final WATrackEventObserver trackObserver = new WATrackEventObserver() {
        @Override
        public void onGhwEventTrack(Object obj) {
            String event = ((Event) obj).getEvent();
            String target = (inviteConfig != null && !TextUtils.isEmpty(inviteConfig.reportTiming)) ?
                    inviteConfig.reportTiming : "ghw_self_tutorial_completed";
            if (target.equals(event)) {
                boolean hasDeepLinkData = DeepLinkDataHelper.hasDeepLinkData("user_invite");
                LogUtil.w(SdkConstants.logTag, "WASdkInvite", "reach reportTiming " + event + " and hasInviteDeepLinkData is " + hasDeepLinkData);
                // Without stored invite data this user was not invited, so the event needs no
                // reward request.
                if (hasDeepLinkData) {
                    requestReward(DeepLinkDataHelper.getDeepLinkData("user_invite"), 0);
                }
            }
        }

        // Only the Event form of the notification is acted on; WAEvent notifications are ignored.
        @Override
        public void onGhwEventTrack(WAEvent waEvent) {

        }
    };
    /**
     * Counts failed config fetches that were made without a caller callback; initialize and
     * handleSubscribeForDeepLink reset it to 0 before starting a new fetch chain.
     */
    private int mRetryCount;

    private InviteManager(){}
    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that construction happen once even across threads.
     */
    private static abstract class SingletonHolder {
        private static final InviteManager instance = new InviteManager();
    }
    private boolean isOneLinkEnabled(){
        return oneLinkEnabled;
    }

    /**
     * Fetches the invite config and replaces inviteConfig with it, absent JSON keys becoming empty
     * strings. With a callback, the stored config or the error goes straight to it and nothing is
     * retried; with null, failures are retried silently from the main looper after 1000 ms.
     */
    private void requestInviteConfig(WACallback callback){
        HttpTask httpTask = new HttpTask("/v3/invite_config.do", HttpTask.getRequestParams(null), new WACommCallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult result) {
                JSONObject jsonObject = (JSONObject) result.getData();
                String channel = jsonObject.optString("channel", "");
                String campaign = jsonObject.optString("campaign", "");
                String reportTiming = jsonObject.optString("reportTiming", "");
                String inviteActiveText = jsonObject.optString("inviteActiveText", "");
                String title = jsonObject.optString("title", "");
                InviteConfig config = new InviteConfig();
                config.campaign = campaign;
                config.channel = channel;
                config.reportTiming = reportTiming;
                config.inviteActiveText = inviteActiveText;
                config.title = title;
                inviteConfig = config;
                if (callback != null){
                    callback.onSuccess(code, msg, inviteConfig);
                }
            }

            @Override
            public void onError(int code, String msg, WAResult result, Throwable throwable) {
                if (callback == null){
                    mRetryCount++;
                    // The count is raised before the check, so failures 1 to 5 each schedule a
                    // retry and failure 6 stops: six attempts at most per chain.
                    if (mRetryCount > 5){
                        LogUtil.w(SdkConstants.logTag, "WASdkInvite", "retry request invite config over times " + mRetryCount);
                        return;
                    }

                    LogUtil.d(SdkConstants.logTag, "WASdkInvite", "retry request invite config ... "+mRetryCount);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        requestInviteConfig(null);
                    }, 1000L);
                } else {
                    callback.onError(code, msg, null, throwable);
                }
            }
        });
        httpTask.execute();
    }

    /**
     * An empty or absent template id leaves the feature disabled, and then no config fetch,
     * observer or cache replay happens.
     */
    public void initialize(){
        mRetryCount = 0;
        String templateId = WASharedPrefHelper.newInstance(WASdkProperties.getInstance().getApplicationContext(), "wa_sdk_config").getString("sp_key_af_template_id", "");
        oneLinkEnabled = !TextUtils.isEmpty(templateId);
        LogUtil.d(SdkConstants.logTag, "WASdkInvite", "initialize: templateId:" + templateId + " , mIsEnableOneLink: " + oneLinkEnabled);
        if (isOneLinkEnabled()){
            requestInviteConfig(null);
            WATrackEventObservable observable = EventTracker.getInstance().getObservable();
            // The check stops repeated initialize calls from registering the same observer twice,
            // which would send a reward request twice per event.
            if (!observable.containsObserver(trackObserver)){
                observable.registerObserver(trackObserver);
            }

            // Replays reward requests that requestReward cached but never saw succeed, one request
            // per cached key; entries that are null are skipped.
            if (DeepLinkDataHelper.isNeedReport("user_invite")){
                HashMap<String, HashMap> cacheMap = DeepLinkDataHelper.readAllCacheReport("user_invite");
                Set<String> keySet = cacheMap.keySet();
                for (String key : keySet) {
                    HashMap<String, String> deepLinkDataCache = cacheMap.get(key);
                    LogUtil.d(SdkConstants.logTag, "WASdkInvite", "start report " + key + " cache ... " + deepLinkDataCache);
                    if (deepLinkDataCache != null){
                        requestRewardCache(deepLinkDataCache, 0);
                    }
                }
            }
        }
    }

    public static InviteManager getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * Registers a generated link with the server under the inviting user's ids; the link passed in
     * is sent as gameUrl, and the server result reaches the given callback through a
     * WACallbackWrapper.
     */
    final void createInvite(String userId, String serverId, String gameUserId, String long_link, WACallback callback){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userId", userId);
        params.put("serverId", serverId);
        params.put("gameUserId", gameUserId);
        params.put("gameUrl", long_link);
        new HttpTask("/v3/create_invite.do", HttpTask.getRequestParams(params), new WACallbackWrapper(callback){
        }).execute();
    }

    /**
     * 奖励被邀请的用户
     */
    private void requestReward(HashMap deepLinkValues, int retry) {
        // Pairs the inviter's ids from the stored deep-link map (absent keys become empty strings)
        // with the current user's ids. retry counts earlier attempts: nextTime is retry + 1 and a
        // failure retries after 1000 ms unless nextTime exceeds 5, so starting at 0 the calls run
        // with retry 0 to 5, six attempts in all.
        String inviteUserId = (String) deepLinkValues.getOrDefault("userId", "");
        String inviteServerId = (String) deepLinkValues.getOrDefault("serverId", "");
        String inviteGameUserId = (String) deepLinkValues.getOrDefault("gameUserId", "");
        String inviteSdkAppId = (String) deepLinkValues.getOrDefault("appId", "");
        String inviteClientId = (String) deepLinkValues.getOrDefault("clientId", "");
        WASdkProperties instance = WASdkProperties.getInstance();
        final String userId = instance.getUserId();
        final String serverId = instance.getServerId();
        final String gameUserId = instance.getGameUserId();
        final long delay = 1000L;

        final LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userId", userId);
        params.put("serverId", serverId);
        params.put("gameUserId", gameUserId);
        params.put("inviteUserId", inviteUserId);
        params.put("inviteServerId", inviteServerId);
        params.put("inviteGameUserId", inviteGameUserId);
        params.put("inviteClientId", inviteClientId);
        params.put("inviteAppId", inviteSdkAppId);

        final int nextTime = retry + 1;

        // Cached under the current user's id before sending, so a request that never succeeds
        // survives for initialize to replay through requestRewardCache; each retry re-saves the
        // same key and success removes it.
        DeepLinkDataHelper.saveReportCache("user_invite", userId, params);
        HttpTask httpTask = new HttpTask("/v3/invite_reward.do", HttpTask.getRequestParams(params), new WACommCallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult result) {
                DeepLinkDataHelper.removeReportCache("user_invite", userId);
                // Only a successful reward request counts as a completed attribution for tracking.
                InviteTracker.trackInviteAttributionSuccess(params);
                LogUtil.d(SdkConstants.logTag, "WASdkInvite", "requestReward success");
            }

            @Override
            public void onError(int code, String msg, WAResult result, Throwable throwable) {
                LogUtil.e(SdkConstants.logTag, "WASdkInvite", "requestReward error(" + code + "): " + msg);
                if (nextTime > 5){
                    return;
                }
                LogUtil.d(SdkConstants.logTag, "WASdkInvite", "requestReward start retry "+nextTime+" ...");
                new Handler(Looper.getMainLooper()).postDelayed(() -> requestReward(deepLinkValues, nextTime), delay);
            }
        });
        httpTask.execute();
    }

    /**
     * Replays one cached reward request. The cache already holds the final parameter names, so
     * values are copied across without defaults. Failures retry after 1000 ms while nextTime is at
     * most 3, so from retry 0 there are four attempts; the cache is not removed on failure, so an
     * entry that keeps failing is tried again on the next initialize.
     */
    private void requestRewardCache(HashMap deepLinkValues, int retry){
        String userId = (String) deepLinkValues.get("userId");
        final long delay = 1000L;

        final LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userId", userId);
        params.put("serverId", deepLinkValues.get("serverId"));
        params.put("gameUserId", deepLinkValues.get("gameUserId"));
        params.put("inviteUserId", deepLinkValues.get("inviteUserId"));
        params.put("inviteServerId", deepLinkValues.get("inviteServerId"));
        params.put("inviteGameUserId", deepLinkValues.get("inviteGameUserId"));
        params.put("inviteClientId", deepLinkValues.get("inviteClientId"));
        params.put("inviteAppId", deepLinkValues.get("inviteAppId"));

        final int nextTime = retry + 1;

        HttpTask httpTask = new HttpTask("/v3/invite_reward.do", HttpTask.getRequestParams(params), new WACommCallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult result) {
                // The cache key is the userId stored inside the cached parameters, matching the
                // key requestReward saved under.
                DeepLinkDataHelper.removeReportCache("user_invite", userId);
                InviteTracker.trackInviteAttributionSuccess(params);
                LogUtil.d(SdkConstants.logTag, "WASdkInvite", "requestRewardCache success");
            }

            @Override
            public void onError(int code, String msg, WAResult result, Throwable throwable) {
                LogUtil.e(SdkConstants.logTag, "WASdkInvite", "requestRewardCache error(" + code + "): " + msg);
                if (nextTime > 3){
                    return;
                }
                LogUtil.d(SdkConstants.logTag, "WASdkInvite", "requestRewardCache start retry "+nextTime+" ...");
                new Handler(Looper.getMainLooper()).postDelayed(() -> requestRewardCache(deepLinkValues, nextTime), delay);
            }
        });
        httpTask.execute();
    }

    /**
     * 系统分享
     */
    private void shareWithSystem(Activity activity, final String shortLink, WACallback callback){
        // Opens the system share chooser with the config's title, and with inviteActiveText
        // followed by the short link as the text. The caller's callback is handed to
        // SysShareBroadcastReceiver, which the chooser's IntentSender broadcast reaches when a
        // target is picked.
        final int systemShareRequestCode = WACallbackManagerImpl.RequestCodeOffset.SystemShare.toRequestCode();
        final int broadcastRequestCode = WACallbackManagerImpl.RequestCodeOffset.SystemShareReceiver.toRequestCode();
        // ActivityResult 结果回调
        WACallbackManager.getInstance().registerCallbackImpl(systemShareRequestCode, (resultCode, data) -> {
            if (SysShareBroadcastReceiver.IsShareSuccess){
                LogUtil.v(SdkConstants.logTag, "shareWithSystem success onActivityResult "+resultCode);
            } else {
                LogUtil.v(SdkConstants.logTag, "shareWithSystem cancel onActivityResult "+resultCode);
                if (callback != null){
                    callback.onCancel();
                }
            }
            return false;
        });

        InviteConfig inviteConfig = this.inviteConfig;
        final String title = inviteConfig.title;
        final String inviteActiveText = inviteConfig.inviteActiveText;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        // No separator is inserted, so for inviteActiveText "Join me " the text is "Join me "
        // immediately followed by the link.
        intent.putExtra(Intent.EXTRA_TEXT, inviteActiveText + shortLink);
        intent.setType("text/plain");

        SysShareBroadcastReceiver.setupCallback(callback);
        // 弹出系统分享界面
        PendingIntent pi = PendingIntent.getBroadcast(
                activity, broadcastRequestCode, new Intent(activity, SysShareBroadcastReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);
        Intent chooserIntent = Intent.createChooser(intent, null, pi.getIntentSender());

        activity.startActivityForResult(chooserIntent, systemShareRequestCode);
    }

    /**
     * shareType 1 shares through Facebook; any other value uses the system share sheet. A loading
     * dialog covers link generation and is dismissed on either outcome.
     */
    public void shareInvite(Activity activity, final int shareType, WACallback callback){
        if (!isOneLinkEnabled()) {
            notifyError(callback, "invite function disable");
            return;
        }

        LoadingDialog loadingDialog = LoadingDialog.showLoadingDialog(activity, "");

        generateInviteLink(new WACommCallback() {
            @Override
            public void onSuccess(int i, String s, Object o) {
                String shortLink = (String) o;
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                String platform = shareType == 1 ? "facebook" : "system";
                LogUtil.d(SdkConstants.logTag, "generateInviteLink: " + shortLink + "\n  start share link with "+platform+" ...");

                // Wraps the caller's callback so that a successful share also records a share
                // tracking event with the share type.
                WACallback callbackWrapper = new WACallbackWrapper<Void>(callback){
                    @Override
                    public void onSuccess(int code, String msg, Void t) {
                        super.onSuccess(code, msg, t);
                        InviteTracker.trackInviteLinkShare(shareType);
                    }
                };

                if (shareType == 1){
                    shareWithFacebook(activity, shortLink, callbackWrapper);
                } else {
                    shareWithSystem(activity, shortLink, callbackWrapper);
                }
            }

            @Override
            public void onError(int i, String s, Object o, Throwable throwable) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                if (callback != null)
                    callback.onError(i, s, null, throwable);
            }
        });
    }

    /**
     * Checks run in order: the AppsFlyer social component must exist, the invite config must be
     * loaded, and the user must be logged in with valid game info. The current user's ids fill
     * deep_link_sub1 to deep_link_sub5, and deep_link_value is user_invite, the same key the
     * receiving side stores its data under.
     */
    private void generateInviteLink(WACallback callback) {
        WAISocial social = (WAISocial) WAComponentFactory.createComponent("APPSFLYER", "SOC");
        if (social == null) {
            if (null != callback)
                callback.onError(400, "generateInviteLink not fount appsflyer social module", null, null);
            LogUtil.e(SdkConstants.logTag, "generateInviteLink not fount appsflyer social module");
            return;
        }

        if (inviteConfig == null){
            requestInviteConfig(new WACommCallback() {
                @Override
                public void onSuccess(int i, String s, Object o) {
                    // inviteConfig is set before this callback runs, so the re-entry passes the
                    // config check and cannot loop.
                    generateInviteLink(callback);
                }

                @Override
                public void onError(int i, String s, Object o, Throwable throwable) {
                    notifyError(callback, "generateInviteLink not fount invite config.");
                }
            });
            return;
        }

        WASdkProperties instance = WASdkProperties.getInstance();
        if (!instance.isLogin()) {
            notifyError(callback, "generateInviteLink failed: user not login");
            return;
        }
        if (!instance.isGameInfoValid()) {
            notifyError(callback, "generateInviteLink failed: user not enter game");
            return;
        }
        final String userId = instance.getUserId();
        final String serverId = instance.getServerId();
        final String gameUserId = instance.getGameUserId();
        final String clientId = instance.getClientId();
        final String appId = instance.getSdkAppId();

        // The same map goes to the link generator and into InviteLinkCallback, where it is used
        // for tracking and for generating the long link.
        HashMap<String, String> deepLinkParams = new HashMap<>();
        deepLinkParams.put("deep_link_value", "user_invite");
        deepLinkParams.put("deep_link_sub1", userId);
        deepLinkParams.put("deep_link_sub2", serverId);
        deepLinkParams.put("deep_link_sub3", gameUserId);
        deepLinkParams.put("deep_link_sub4", appId);
        deepLinkParams.put("deep_link_sub5", clientId);

        String channel = inviteConfig.channel;
        String campaign = inviteConfig.campaign;
        social.generateInviteLink(channel, campaign, deepLinkParams, new InviteLinkCallback(this, deepLinkParams
                , userId, serverId, gameUserId, callback, social, channel, campaign));
    }

    /**
     * Returns the server's invitedCount for the current user, 0 when the field is absent; every
     * error passes 0 as the result value. The loading dialog is shown on the top activity before
     * the login checks, so each early return dismisses it first.
     */
    public void getInvitedCount(WACallback callback) {
        if (!isOneLinkEnabled()) {
            notifyError(callback, "invite function disable");
            return;
        }

        Activity topActivity = WAActivityLifecycleUtil.getInstance().getTopActivity();
        final LoadingDialog loadingDialog = LoadingDialog.showLoadingDialog(topActivity, "");

        WASdkProperties instance = WASdkProperties.getInstance();
        if (!instance.isLogin()) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            if (null != callback)
                callback.onError(400, "user not login", 0, null);
            LogUtil.e(SdkConstants.logTag, "user not login");
            return;
        }
        if (!instance.isGameInfoValid()) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            if (null != callback)
                callback.onError(400, "user not enter game", 0, null);
            LogUtil.e(SdkConstants.logTag, "user not enter game");
            return;
        }

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userId", instance.getUserId());
        params.put("serverId", instance.getServerId());
        params.put("gameUserId", instance.getGameUserId());
        new HttpTask("/v3/invited_count.do", HttpTask.getRequestParams(params), new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult result) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                JSONObject jsonObject = (JSONObject) result.getData();
                // optInt gives 0 when invitedCount is missing, so a reply without the field reads
                // as no invites.
                int invitedCount = jsonObject.optInt("invitedCount", 0);
                if (callback != null){
                    callback.onSuccess(code, msg, invitedCount);
                }
            }

            @Override
            public void onCancel() {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                if (callback != null){
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String msg, WAResult result, Throwable throwable) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                if (callback != null){
                    callback.onError(code, msg, 0, throwable);
                }
            }
        }).execute();
    }

    /**
     * 分享给 facebook
     */
    private void shareWithFacebook(Activity activity, final String shortLink, WACallback callback) {
        // Uses inviteActiveText as both the share text and the link description; the result goes
        // to the callback given by shareInvite.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (social == null) {
            notifyError(callback, "shareWithFacebook not fount facebook social module");
            return;
        }

        String text = inviteConfig.inviteActiveText;
        social.shareLink(activity, text, shortLink, text, callback);
    }


    /**
     * Entry point for incoming deep links. Any non-empty params are tracked as an attribution, but
     * only the first data set per deepLinkValue is stored, and later ones are ignored while stored
     * data exists.
     */
    public void handleSubscribeForDeepLink(String deepLinkValue, HashMap deepLinkParams) {
        LogUtil.d(SdkConstants.logTag, "WASdkInvite", "handleSubscribeForDeepLink target-"+deepLinkValue+", params:"+deepLinkParams);
        if (TextUtils.isEmpty(deepLinkValue)){
            LogUtil.e(SdkConstants.logTag, "WASdkInvite", "handleSubscribeForDeepLink target view is empty");
            return;
        }
        if (null == deepLinkParams || deepLinkParams.isEmpty()){
            LogUtil.e(SdkConstants.logTag, "WASdkInvite", "handleSubscribeForDeepLink params is empty");
            return;
        }
        InviteTracker.trackInviteAttribution(deepLinkParams);
        if (!DeepLinkDataHelper.hasDeepLinkData(deepLinkValue)){
            DeepLinkDataHelper.saveDeepLinkData(deepLinkValue, deepLinkParams);
            // A newly stored invite needs reportTiming to know when to send the reward, so a fresh
            // config fetch chain starts when the feature is on and no config is loaded.
            if (isOneLinkEnabled() && null == this.inviteConfig){
                mRetryCount = 0;
                requestInviteConfig(null);
            }
        } else {
            LogUtil.d(SdkConstants.logTag, "WASdkInvite", "handleSubscribeForDeepLink ignore deepLink because already has local deepLink.");
        }
    }

    /**
     * Every error from this helper uses code 400 and is logged even when there is no callback.
     */
    private void notifyError(WACallback callback, String msg){
        if(callback != null)
            callback.onError(400, msg, null, null);
        LogUtil.e(SdkConstants.logTag, msg);
    }


    /**
     * Server-provided invite settings; as built by requestInviteConfig, each field is an empty
     * string rather than null when the server omits it.
     */
    private static class InviteConfig {
        String reportTiming;
        String channel;
        String campaign;
        String inviteActiveText;
        String title;
    }
}
