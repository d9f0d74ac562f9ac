package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK server's invite and push routes (stand-in, see SdkServer). Invites v3 (AppsFlyer links):
 * the config, an inviter's link, the reward that ties an invitee to the inviter whose link it
 * came from, and the inviter's count of invitees. Invites v2 (Facebook game requests): the
 * requests sent, the install reward an invitee claims with them, then event rewards. Push: the
 * device tokens, and the messages received and opened.
 */
public final class SocialRoutes {

    /** v3: the link of each inviter ("userId|serverId|gameUserId"). */
    private static final Map<String, String> INVITE_LINKS = new HashMap<>();
    /** v3: the inviter of each rewarded invitee (by user id). */
    private static final Map<String, String> INVITERS = new HashMap<>();
    /** v2: the inviter of each Facebook request id. */
    private static final Map<String, String> REQUESTS = new HashMap<>();
    /** v2: the invitees who installed from a request, and the event rewards they got. */
    private static final Set<String> INSTALLED = new HashSet<>();
    private static final Set<String> EVENT_REWARDS = new HashSet<>();
    private static final Map<String, String> PUSH_TOKENS = new HashMap<>();
    private static final List<String> RECEIPTS = new ArrayList<>();
    private static final List<String> OPENED = new ArrayList<>();

    private SocialRoutes() {
    }

    static void register() {
        SdkServer.sdkRoute("/v3/invite_config.do", request -> SdkServer.answer(200, "ok")
                .put("channel", "app_invite").put("campaign", "invite_friends")
                .put("reportTiming", "ghw_self_tutorial_completed")
                .put("inviteActiveText", "Come and play with me! ").put("title", "Invite friends"));
        SdkServer.sdkRoute("/v3/create_invite.do", request -> {
            if (request.param("userId").isEmpty() || request.param("gameUrl").isEmpty()) {
                return SdkServer.answer(400, "userId and gameUrl are required");
            }
            synchronized (SocialRoutes.class) {
                INVITE_LINKS.put(key(request, ""), request.param("gameUrl"));
            }
            return SdkServer.answer(200, "ok");
        });
        SdkServer.sdkRoute("/v3/invited_count.do", request -> {
            String inviter = key(request, "");
            int count = 0;
            synchronized (SocialRoutes.class) {
                for (String invitedBy : INVITERS.values()) {
                    count += invitedBy.equals(inviter) ? 1 : 0;
                }
            }
            return SdkServer.answer(200, "ok").put("invitedCount", count);
        });
        SdkServer.sdkRoute("/v3/invite_reward.do", request -> {
            String inviter = key(request, "invite");
            String invitee = request.param("userId");
            synchronized (SocialRoutes.class) {
                if (!INVITE_LINKS.containsKey(inviter)) {
                    return SdkServer.answer(400, "no invite link of " + inviter);
                }
                if (invitee.isEmpty() || invitee.equals(request.param("inviteUserId"))) {
                    return SdkServer.answer(400, "not an invitee: " + invitee);
                }
                if (INVITERS.containsKey(invitee)) {
                    return SdkServer.answer(200, "already rewarded");
                }
                INVITERS.put(invitee, inviter);
            }
            return SdkServer.answer(200, "ok");
        });
        SdkServer.sdkRoute("/v2/create_invite.do", request -> {
            if (request.param("requestId").isEmpty()) {
                return SdkServer.answer(400, "requestId is required");
            }
            synchronized (SocialRoutes.class) {
                REQUESTS.put(request.param("platform") + request.param("requestId"), key(request, ""));
            }
            return SdkServer.answer(200, "ok");
        });
        SdkServer.sdkRoute("/v2/invite_install.do", request -> {
            int found = 0;
            synchronized (SocialRoutes.class) {
                for (String requestId : request.param("inviteIds").split(",")) {
                    found += REQUESTS.containsKey(request.param("platform") + requestId.trim()) ? 1 : 0;
                }
                if (found == 0) {
                    return SdkServer.answer(400, "no invite among " + request.param("inviteIds"));
                }
                INSTALLED.add(request.param("platform") + key(request, "invitee"));
            }
            return SdkServer.answer(200, "ok");
        });
        SdkServer.sdkRoute("/v2/invite_reward.do", request -> {
            String invitee = request.param("platform") + key(request, "invitee");
            synchronized (SocialRoutes.class) {
                if (!INSTALLED.contains(invitee)) {
                    return SdkServer.answer(400, "not installed from an invite");
                }
                if (!EVENT_REWARDS.add(invitee + "|" + request.param("eventName"))) {
                    return SdkServer.answer(400, "already rewarded for " + request.param("eventName"));
                }
            }
            return SdkServer.answer(200, "ok");
        });
        SdkServer.sdkRoute("/v1/push_message/refresh_token.do", request -> {
            if (request.param("accessToken").isEmpty()) {
                return SdkServer.answer(400, "accessToken is required");
            }
            synchronized (SocialRoutes.class) {
                PUSH_TOKENS.put(request.param("clientId"), request.param("accessToken"));
            }
            return SdkServer.answer(200, "ok");
        });
        SdkServer.sdkRoute("/v1/push_message/send_receipt.do", request -> record(RECEIPTS, request.param("msgId")));
        SdkServer.sdkRoute("/v1/push_message/open_message_confirm.do", request -> record(OPENED, request.param("msgId")));
    }

    /** The push token last reported by a client, or null. */
    public static synchronized String pushToken(String clientId) {
        return PUSH_TOKENS.get(clientId);
    }

    /** The ids of the push messages reported received, in order. */
    public static synchronized List<String> receipts() {
        return new ArrayList<>(RECEIPTS);
    }

    /** The ids of the push messages reported opened, in order. */
    public static synchronized List<String> opened() {
        return new ArrayList<>(OPENED);
    }

    private static JSONObject record(List<String> list, String msgId) throws Exception {
        if (msgId.isEmpty()) {
            return SdkServer.answer(400, "msgId is required");
        }
        synchronized (SocialRoutes.class) {
            list.add(msgId);
        }
        return SdkServer.answer(200, "ok");
    }

    /** "userId|serverId|gameUserId" of the request's fields with the prefix (e.g. "invite"). */
    private static String key(SdkServer.Request request, String prefix) {
        List<String> names = Arrays.asList("UserId", "ServerId", "GameUserId");
        StringBuilder key = new StringBuilder();
        for (String name : names) {
            String field = prefix.isEmpty() ? Character.toLowerCase(name.charAt(0)) + name.substring(1) : prefix + name;
            key.append(key.length() == 0 ? "" : "|").append(request.param(field));
        }
        return key.toString();
    }
}
