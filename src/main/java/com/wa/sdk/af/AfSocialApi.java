/*
 * Builds AppsFlyer invite links and routes incoming deep links to the social component, all
 * through one shared instance. Both link methods first check AfTrackManager's invite-template flag
 * and, when it is off, send a 400 error to the callback and stop. Otherwise they fill a
 * LinkGenerator with the channel, the campaign and each params entry. generateLinkLong returns the
 * long URL at once, while generateLink resolves a short link asynchronously and also logs the
 * invite. handleDeepLinkResult turns a user_invite deep link's values into a map and passes it to
 * the WINGA SOC component.
 */
package com.wa.sdk.af;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.wa.sdk.af.track.AfTrackManager;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.social.WAISocial;

import java.util.HashMap;
import java.util.Set;

public class AfSocialApi {

    /**
     * Returns the instance held by SingletonHolder, which the JVM creates on first access to that
     * holder class, so no locking is needed here.
     */
    public static AfSocialApi getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Delivers the long-form URL through onSuccess with code 200 before returning. params must be
     * non-null, and each value is cast to String, so a value of any other type throws
     * ClassCastException.
     */
    public void generateLinkLong(String channel, String campaign, HashMap params, WACallback callback) {
        if (!AfTrackManager.getInstance().hasInviteTemplate()) {
            if (callback != null) {
                String msg = "af generateLinkLong failed: function disable.";
                callback.onError(400, msg, null, null);
            }
            return;
        }
        LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(WASdkProperties.getInstance().getApplicationContext());
        linkGenerator.setChannel(channel);
        linkGenerator.setCampaign(campaign);
        Set<String> keys = params.keySet();
        for (String key : keys) {
            String value = (String) params.getOrDefault(key, "");
            linkGenerator.addParameter(key, value);
        }
        String generateLink = linkGenerator.generateLink();
        LogUtil.d(AfConstants.TAG, "WAAFSocialApi", "generateLinkLong : " + generateLink);
        if (callback != null) {
            callback.onSuccess(200, "generateLinkLong success", generateLink);
        }
    }

    private AfSocialApi() {
    }

    /**
     * Unlike generateLinkLong, the success or error callback fires later from the
     * ResponseListener, not inside this call. A link-generation failure arrives as onError with
     * code 400 and the AppsFlyer message appended.
     */
    public void generateLink(String channel, String campaign, HashMap params, WACallback callback) {
        if (!AfTrackManager.getInstance().hasInviteTemplate()) {
            if (callback != null) {
                String msg = "af generateLink failed: function disable.";
                callback.onError(400, msg, null, null);
            }
            return;
        }
        Context context = WASdkProperties.getInstance().getApplicationContext();
        LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(context);
        linkGenerator.setChannel(channel);
        linkGenerator.setCampaign(campaign);
        Set<String> keys = params.keySet();
        for (String key : keys) {
            String value = (String) params.getOrDefault(key, "");
            linkGenerator.addParameter(key, value);
        }
        linkGenerator.generateLink(
                context, new LinkGenerator.ResponseListener() {
                    @Override
                    public void onResponse(String shortLink) {
                        LogUtil.d(AfConstants.TAG, "WAAFSocialApi", "generateLinkShort : " + shortLink);
                        if (callback != null) {
                            callback.onSuccess(200, "af generateLink success", shortLink);
                        }
                    }

                    @Override
                    public void onResponseError(String errorMessage) {
                        if (callback != null) {
                            String msg = "af generateLink failed: " + errorMessage;
                            callback.onError(400, msg, null, null);
                        }
                    }
                });
        // Writes into the caller's map after the link request has started, so "campaign" reaches
        // the logged invite event but is not added as a link parameter.
        params.put("campaign", campaign);
        ShareInviteHelper.logInvite(context, channel, params);
    }

    /**
     * Only a FOUND result with a non-null deep link and a non-empty deep link value is acted on;
     * NOT_FOUND and every other status are only logged.
     */
    public void handleDeepLinkResult(DeepLinkResult deepLinkResult) {
        DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
        if (dlStatus == DeepLinkResult.Status.FOUND) {
            LogUtil.d(AfConstants.TAG, "WAAFSocialApi", "Deep link status: found");
            DeepLink deepLink = deepLinkResult.getDeepLink();
            if (deepLink == null) {
                LogUtil.w(AfConstants.TAG, "WAAFSocialApi", "DeepLink data is null");
                return;
            }
            // isDeferred can yield null, and Boolean.TRUE.equals treats that as a direct link.
            String deferred = Boolean.TRUE.equals(deepLink.isDeferred()) ? "deferred" : "direct";
            LogUtil.d(AfConstants.TAG, "WAAFSocialApi", "DeepLink data (" + deferred + ") is: " + deepLink);

            // Any exception thrown while reading values or inside the social handler is logged
            // here instead of reaching the caller.
            try {
                String deepLinkTarget = deepLink.getDeepLinkValue();
                if (TextUtils.isEmpty(deepLinkTarget)) {
                    LogUtil.w(AfConstants.TAG, "WAAFSocialApi", "DeepLink target is empty");
                    return;
                }
                // Targets other than "user_invite" fall through with no action. The deep_link_sub1
                // to deep_link_sub5 values are renamed to the keys userId, serverId, gameUserId,
                // appId and clientId expected in the map.
                if ("user_invite".equals(deepLinkTarget)) {
                    String inviterUserId = deepLink.getStringValue("deep_link_sub1");
                    String inviterServerId = deepLink.getStringValue("deep_link_sub2");
                    String inviterRoleId = deepLink.getStringValue("deep_link_sub3");
                    String appId = deepLink.getStringValue("deep_link_sub4");
                    String clientId = deepLink.getStringValue("deep_link_sub5");
                    String campaign = deepLink.getStringValue("campaign");
                    String channel = deepLink.getStringValue("af_channel");
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("userId", inviterUserId);
                    params.put("serverId", inviterServerId);
                    params.put("gameUserId", inviterRoleId);
                    params.put("appId", appId);
                    params.put("clientId", clientId);
                    params.put("campaign", campaign);
                    params.put("channel", channel);

                    // Hand the invite data over to the social module
                    WAISocial waiSocial = (WAISocial) WAComponentFactory.createComponent("WINGA", "SOC");
                    // If the social component cannot be created, the invite data is dropped and
                    // only an error is logged.
                    if (waiSocial != null) {
                        waiSocial.handleDeepLink(deepLinkTarget, params);
                    } else {
                        LogUtil.e(AfConstants.TAG, "subscribeForDeepLink " + deepLinkTarget + " transform data error, not found wa social module.");
                    }
                }
            } catch (Exception e) {
                LogUtil.e(AfConstants.TAG, "WAAFSocialApi", "DeepLink handle target error:" + e);
            }

        } else if (dlStatus == DeepLinkResult.Status.NOT_FOUND) {
            LogUtil.d(AfConstants.TAG, "WAAFSocialApi", "Deep link status: not found");
        } else {
            DeepLinkResult.Error dlError = deepLinkResult.getError();
            LogUtil.w(AfConstants.TAG, "WAAFSocialApi", "Deep link status: " + dlStatus + ".\n Error: " + dlError);
        }
    }

    /**
     * The static field below is initialized when getInstance first touches this class, giving
     * lazy, thread-safe creation.
     */
    private static abstract class SingletonHolder {

        private static final AfSocialApi instance = new AfSocialApi();
    }
}
