/*
 * Builds analytics events for the invite flow and sends each through WAEvent.track with the SDK's
 * application context. It also maps deep link parameters to invite fields. Each track method fills
 * a fresh value map, sets a fixed event name on a WAEvent.Builder, then builds and tracks the
 * event at once, so no state is kept between calls. URLs are Base64 encoded before they go into an
 * event, while caller maps are copied key by key.
 */
package com.wa.sdk.wa;

import android.content.Context;

import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Tracks invite link events and parses invite deep links.
 */
public abstract class InviteTracker {
    /**
     * Invite link generated
     * @param inviteUrl
     * @param inviteParams
     */
    public static void trackInviteLinkGenerate(String inviteUrl, HashMap inviteParams) {
        // The Base64 URL goes in first, so a caller key also named inviteUrlShort replaces it in
        // the loop below.
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("inviteUrlShort", WAUtil.encodeBase64(inviteUrl));
        if(inviteParams != null && !inviteParams.isEmpty()) {
            Set<String> keys = inviteParams.keySet();
            // Keys must be Strings, because the raw map's key set is read as Set<String>. Each key
            // comes from the map itself, so getOrDefault returns the stored value, null included,
            // and never the empty default.
            for (String key : keys) {
                eventValues.put(key, inviteParams.getOrDefault(key, ""));
            }
        }
        WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_invite_link_generate")
                .setDefaultEventValues(eventValues).build();
        event.track(getAppContext());
    }

    /**
     * Invite attribution
     * @param params
     */
    public static void trackInviteAttribution(HashMap params) {
        Map<String, Object> eventValues = new HashMap<>();
        // A null or empty map still produces the event, only without values; the success variant
        // below behaves the same way.
        if(params != null && !params.isEmpty()) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                eventValues.put(key, params.getOrDefault(key, ""));
            }
        }
        WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_invite_attribution")
                .setDefaultEventValues(eventValues).build();
        event.track(getAppContext());
    }

    /**
     * Invitation relationship established successfully
     * @param params
     */
    public static void trackInviteAttributionSuccess(HashMap params) {
        Map<String, Object> eventValues = new HashMap<>();
        if(params != null && !params.isEmpty()) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                eventValues.put(key, params.getOrDefault(key, ""));
            }
        }
        WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_invite_attribution_success")
                .setDefaultEventValues(eventValues).build();
        event.track(getAppContext());
    }

    /**
     * Invite link with its original long URL
     * @param shortUrl
     * @param longUrl
     */
    public static void trackInviteLinkLong(String shortUrl, String longUrl) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("inviteUrlShort", WAUtil.encodeBase64(shortUrl));
        eventValues.put("inviteUrlLong", WAUtil.encodeBase64(longUrl));
        WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_invite_link_long").setDefaultEventValues(eventValues).build();
        event.track(getAppContext());
    }

    /**
     * 邀请链接分享
     * @param shareType
     */
    public static void trackInviteLinkShare(int shareType) {
        Map<String, Object> eventValues = new HashMap<>();
        // shareType is boxed and sent as an Integer.
        eventValues.put("shareType", shareType);
        WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_invite_link_share")
                .setDefaultEventValues(eventValues).build();
        event.track(getAppContext());
    }

    /**
     * Parsing deep links
     * @param params
     * @return HashMap
     */
    public static HashMap parseDeepLinkParams(HashMap params) {
        // 解析参数
        String deepLinkValue = (String) params.getOrDefault("deep_link_value","");
        // params must be non-null, and each deep_link_* value that is present must be a String or
        // the cast throws ClassCastException; absent keys read as the empty string.
        String sub1 = (String) params.getOrDefault("deep_link_sub1","");
        String sub2 = (String) params.getOrDefault("deep_link_sub2","");
        String sub3 = (String) params.getOrDefault("deep_link_sub3","");
        String sub4 = (String) params.getOrDefault("deep_link_sub4","");
        String sub5 = (String) params.getOrDefault("deep_link_sub5","");
        String sub6 = (String) params.getOrDefault("deep_link_sub6","");
        String sub7 = (String) params.getOrDefault("deep_link_sub7","");
        String sub8 = (String) params.getOrDefault("deep_link_sub8","");
        String sub9 = (String) params.getOrDefault("deep_link_sub9","");
        HashMap returnMap  = new HashMap();

        // Only the user_invite value fills the result. For example, deep_link_value user_invite
        // with deep_link_sub1 u1 and no deep_link_sub2 gives userId u1 and an empty serverId. Any
        // other value, including a missing one, returns an empty map.
        if ("user_invite".equals(deepLinkValue)) {
            returnMap.put("userId", sub1);
            returnMap.put("serverId", sub2);
            returnMap.put("gameUserId", sub3);
            returnMap.put("appId", sub4);
            returnMap.put("clientId", sub5);
        }

        return returnMap;
    }

    private static Context getAppContext() {
        // Each track call looks the context up again from the WASdkProperties singleton instead of
        // holding one.
        return WASdkProperties.getInstance().getApplicationContext();
    }
}
