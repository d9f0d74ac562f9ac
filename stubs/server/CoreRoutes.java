package server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK server's core paths: the client's online parameters (signed with the
 * app's key), the floating page switch, the signing of the floating page's address, and the ad
 * clicks reported from that page. The parameters turn on the features the SDK's jobs need.
 */
public final class CoreRoutes {

    private static final String PAGES = "http://localhost:" + SdkServer.PORT + "/pages/";

    /** The apps this server knows: app id to app key. */
    private static final Map<String, String> APPS = new ConcurrentHashMap<>();
    /** The online parameters every client of an app gets. */
    private static final Map<String, Object> PARAMETERS = new ConcurrentHashMap<>();
    /** The ad clicks reported so far, oldest first. */
    private static final List<Map<String, String>> AD_CLICKS = new ArrayList<>();

    static {
        APPS.put("local-app-id", "local-app-key");
        Object[] defaults = {
                "privacyUrl", PAGES + "privacy.html",
                "privacyUpdateTime", "2024-01-01",
                "userAgreementUrl", PAGES + "agreement.html",
                "userPolicyUrl", PAGES + "user_policy.html",
                "childPrivacyUrl", PAGES + "child_privacy.html",
                "openUrl", PAGES + "open.html",
                "deleteAccountProtocolURL", PAGES + "cancellation_agreement.html",
                "cpsDownloadUrl", PAGES + "download.html",
                "floatingPageUrl", PAGES + "floating.html",
                "floatingPageSwitch", 1,
                "floatingPageControl", 1,
                "platformGameId", "local-game",
                "heartbeatIntervalTime", 90,
                "reorderLimitTime", 1,
                "enableBindAccount", 1,
                "enableUnbindAccount", 1,
                "isOpenAccountDelete", 1,
                "deletingAccountRemind", 1,
                "userCenterStatusV2", 1,
                "isOpenGameReview", 1,
                "isOpenKefu", 1,
                "isOpenKefuV2", 1,
                "kefuEntranceId", "support",
                "kefuGameReviewEntranceId", "review",
                "consentNoticeId", "local-notice",
                "isOpenEventSend", 1,
                "keyLevels", "10,20,30,40,50",
                "fbPermission", "public_profile",
                "oneLinkTemplateId", "invite",
                "mobile_country", "us,gb",
                "passStatus", 1,
        };
        for (int i = 0; i < defaults.length; i += 2) {
            PARAMETERS.put((String) defaults[i], defaults[i + 1]);
        }
    }

    private CoreRoutes() {
    }

    static void register() {
        SdkServer.sdkRoute("/v6/config/client.do", request -> {
            String appKey = APPS.get(request.param("appId"));
            if (appKey == null) {
                return SdkServer.answer(4001, "unknown app");
            }
            String signed = request.param("appId") + appKey + request.param("clientId") + request.param("os")
                    + request.param("sdkVer") + request.param("sdkType") + request.param("runPlatform")
                    + request.param("cpsChannel");
            if (!md5(signed).equals(request.param("osign"))) {
                return SdkServer.answer(4002, "sign error");
            }
            JSONObject answer = SdkServer.answer(200, "success");
            for (Map.Entry<String, Object> parameter : PARAMETERS.entrySet()) {
                answer.put(parameter.getKey(), parameter.getValue());
            }
            return answer;
        });
        // The floating button is for the users this server knows; the icon is the SDK's own.
        SdkServer.sdkRoute("/v2/floating_page_switch.do", request -> SdkServer.answer(200, "success")
                .put("switch", LoginRoutes.account(request.param("userId")) == null ? 0 : 1).put("icon1", ""));
        // The text is Base64 of the values to sign followed by "{key}", which stands for the key.
        SdkServer.sdkRoute("/v1/create_sign.do", request -> {
            String appKey = APPS.get(request.param("appId"));
            if (appKey == null) {
                return SdkServer.answer(4001, "unknown app");
            }
            String text = new String(Base64.getMimeDecoder().decode(request.param("text")), StandardCharsets.UTF_8);
            return SdkServer.answer(200, "success").put("textSign", md5(text.replace("{key}", appKey)));
        });
        SdkServer.sdkRoute("/v3/ad_track.do", request -> {
            if (LoginRoutes.signedIn(request) == null) {
                return SdkServer.answer(4014, "token invalid");
            }
            if (request.param("channelId").isEmpty() || request.param("targetAppId").isEmpty()) {
                return SdkServer.answer(400, "channelId and targetAppId are required");
            }
            synchronized (AD_CLICKS) {
                AD_CLICKS.add(new LinkedHashMap<>(request.params));
            }
            return SdkServer.answer(200, "success");
        });
    }

    /** Registers an app, or gives a known one another key. */
    public static void putApp(String appId, String appKey) {
        APPS.put(appId, appKey);
    }

    /** Sets one online parameter (a client.do field) for the clients that load them next. */
    public static void setParameter(String name, Object value) {
        PARAMETERS.put(name, value);
    }

    /** The ad clicks reported so far (each the request's parameters), oldest first. */
    public static List<Map<String, String>> adClicks() {
        synchronized (AD_CLICKS) {
            return new ArrayList<>(AD_CLICKS);
        }
    }

    public static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
