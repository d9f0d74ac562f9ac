/*
 * Sends invite-reward requests to the SDK server and keeps failed invite creations in shared
 * preferences so they can be resent on a timer. Each public entry point checks, in order, init,
 * login, server entry and game user id, then starts an AsyncTask. The task builds an MD5-signed
 * form post on a background thread and reports to the callback on the main thread. Only invite
 * creation is retried: a failure stores a JSON record under a cache key and posts a delayed
 * message to a Handler, which reloads the record and starts a new task. init must run before any
 * request; a successful install report sets a per-request flag in the config preferences.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteRewardManager {
    /**
     * Weak reference to the application context; only InviteInstallTask reads it, to open the
     * config preferences, and skips writing the rewarded flag when it has been cleared.
     */
    private WeakReference contextRef;

    /**
     * Null until the first init; maps each cache key to a JSON invite record from buildInviteJson.
     * The public methods stop at the initialized check before any task can reach it.
     */
    private WASharedPrefHelper cachePrefs;

    private static InviteRewardManager instance;

    /**
     * Handler() binds to the Looper of the thread that constructs the singleton, so the first
     * getInstance call must come from a thread that has a Looper. Message what 1 with a cache key
     * as obj triggers a resend of that record.
     */
    private CacheHandler cacheHandler = new CacheHandler();

    private boolean initialized = false;

    private InviteRewardManager() {
    }

    public static InviteRewardManager getInstance() {
        // Locking on the class object makes concurrent first calls share one instance.
        synchronized (InviteRewardManager.class) {
            if (instance == null) {
                instance = new InviteRewardManager();
            }
            return instance;
        }
    }

    public void init(Context context) {
        if (initialized) {
            // A repeated init only replaces the weak context when it has been cleared; the cache
            // preferences are not reopened and pending records are not restored again.
            if (contextRef == null || contextRef.get() == null) {
                contextRef = new WeakReference(context.getApplicationContext());
            }
            return;
        }
        contextRef = new WeakReference(context.getApplicationContext());
        cachePrefs = WASharedPrefHelper.newInstance(context, "wa_sdk_invite_reward_cache");
        initialized = true;

        // Runs after initialized is set, so resends started from the restore pass use the opened
        // cachePrefs.
        restorePendingInvites();
    }

    public void sendInviteReward(String platform, String requestId, String inviteeIds, WACallback callback) {
        if (!initialized) {
            if (callback != null) {
                callback.onError(-200, "Sdk uninitialized", null, null);
            }
            return;
        }

        // The four guards run in a fixed order, and each reports its own negative code (-200,
        // -202, -208, -212) only when a callback was given.
        if (!WASdkProperties.getInstance().isLogin()) {
            if (callback != null) {
                callback.onError(-202, "Not loginAccount yet!", null, null);
            }
            return;
        }

        if (!WASdkProperties.getInstance().isOnServer()) {
            if (callback != null) {
                callback.onError(-208, "Not enter a server yet", null, null);
            }
            return;
        }

        if (StringUtil.isEmpty(WASdkProperties.getInstance().getGameUserId())) {
            if (callback != null) {
                callback.onError(-212, "Game user id not set yet", null, null);
            }
            return;
        }

        // User, game user and server ids are read now and stored in the task, so later retries
        // resend these values even if the session changes. Duration 0 and a null cache key mark a
        // first attempt.
        new CreateInviteTask(platform, requestId, inviteeIds, WASdkProperties.getInstance().getUserId(),
                WASdkProperties.getInstance().getGameUserId(), WASdkProperties.getInstance().getServerId(),
                0, null, callback).execute();
    }

    public void inviteInstall(String platform, String requestId, String accessToken, String inviteIds, WACallback callback) {
        if (!initialized) {
            if (callback != null) {
                callback.onError(-200, "Sdk uninitialized", null, null);
            }
            return;
        }

        if (!WASdkProperties.getInstance().isLogin()) {
            if (callback != null) {
                callback.onError(-202, "Not loginAccount yet!", null, null);
            }
            return;
        }

        if (!WASdkProperties.getInstance().isOnServer()) {
            if (callback != null) {
                callback.onError(-208, "Not enter a server yet", null, null);
            }
            return;
        }

        if (StringUtil.isEmpty(WASdkProperties.getInstance().getGameUserId())) {
            if (callback != null) {
                callback.onError(-212, "Game user id not set yet", null, null);
            }
            return;
        }

        // Unlike invite creation, a failed install report is not cached or retried.
        new InviteInstallTask(platform, requestId, accessToken, inviteIds, 0, callback).execute();
    }

    public void inviteEvent(String platform, String eventName, WACallback callback) {
        if (!initialized) {
            if (callback != null) {
                callback.onError(-200, "Sdk uninitialized", null, null);
            }
            return;
        }

        if (!WASdkProperties.getInstance().isLogin()) {
            if (callback != null) {
                callback.onError(-202, "Not loginAccount yet!", null, null);
            }
            return;
        }

        if (!WASdkProperties.getInstance().isOnServer()) {
            if (callback != null) {
                callback.onError(-208, "Not enter a server yet", null, null);
            }
            return;
        }

        if (StringUtil.isEmpty(WASdkProperties.getInstance().getGameUserId())) {
            if (callback != null) {
                callback.onError(-212, "Game user id not set yet", null, null);
            }
            return;
        }

        // Event reports are sent once, with no cache and no retry.
        new InviteEventTask(platform, eventName, 0, callback).execute();
    }

    /**
     * Builds the flag key written after a successful install report, e.g. platform "p1" and
     * requestId "42" give "wa_invite_reward_already_p1_42".
     */
    public String getAlreadyRewardedKey(String platform, String requestId) {
        return "wa_invite_reward_already_" + platform + "_" + requestId;
    }

    private String buildInviteJson(String platform, String userId, String gameUserId, String serverId,
                                   String requestId, String inviteeIds, long duration, String cacheKey) {
        // putOpt skips null values, so a null field is absent from the record and comes back as an
        // empty string through optString when resent. The duration stored is the delay about to be
        // waited, not the elapsed time.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("platform", platform);
            jsonObj.putOpt("userId", userId);
            jsonObj.putOpt("gameUserId", gameUserId);
            jsonObj.putOpt("serverId", serverId);
            jsonObj.putOpt("requestId", requestId);
            jsonObj.putOpt("inviteeIds", inviteeIds);
            jsonObj.putOpt("duration", duration);
            jsonObj.putOpt("cacheKey", cacheKey);
        } catch (JSONException e) {
            LogUtil.e(SdkConstants.logTag, "WASdkInviteReward--" + LogUtil.getStackTrace(e));
            return null;
        }
        return jsonObj.toString();
    }

    /**
     * Key is the platform plus the current time in milliseconds, e.g. platform "p1" at 123456 ms
     * gives "cache_p1_123456"; a retry reuses the key so its record is overwritten rather than
     * duplicated.
     */
    private String buildCacheKey(String platform) {
        StringBuilder sb = new StringBuilder();
        sb.append("cache_").append(platform);
        sb.append("_").append(System.currentTimeMillis());
        return sb.toString();
    }

    // Back-off for retries: 1 min, then 5 min, then growing by 5 min up to a 30 min cap
    private long computeRetryDelay(long duration) {
        // Traced from a first attempt: 0 gives 60000; 60000 gives 300000; 300000 gives 600000;
        // 1500000 gives 1800000; 1800000 and above stay at 1800000.
        if (duration < 60000L) {
            return 60000L;
        }
        if (duration < 300000L) {
            return 300000L;
        }
        if (duration < 1800000L) {
            return 300000L + duration;
        }
        return 1800000L;
    }

    // Resends every cached invite that has no retry already scheduled
    private void restorePendingInvites() {
        // Posting defers the scan to the handler's Looper, so it runs after init has returned.
        cacheHandler.post(new Runnable() {
            @Override
            public void run() {
                // Every entry in the cache preferences is treated as a JSON invite record keyed by
                // its cache key.
                Map<String, ?> allInvites = cachePrefs.getAll();
                if (!allInvites.isEmpty()) {
                    for (String key : allInvites.keySet()) {
                        // Keys for which the handler already holds a pending what-1 message with
                        // that key object are skipped, so a scheduled retry is not started twice.
                        if (!cacheHandler.hasMessages(1, key)) {
                            resendCachedInvite(key, (String) allInvites.get(key));
                        }
                    }
                }
            }
        });
    }

    private void resendCachedInvite(String cacheKey, String inviteStr) {
        // An empty record, including the empty default the handler reads when the key is no longer
        // stored, sends nothing.
        if (StringUtil.isEmpty(inviteStr)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(inviteStr);
            String platform = jsonObject.optString("platform");
            String userId = jsonObject.optString("userId");
            String gameUserId = jsonObject.optString("gameUserId");
            String serverId = jsonObject.optString("serverId");
            String requestId = jsonObject.optString("requestId");
            String inviteeIds = jsonObject.optString("inviteeIds");
            // The stored duration is the last delay used, so a further failure makes
            // computeRetryDelay grow the wait from it.
            long duration = jsonObject.optLong("duration");
            // A null callback means resends report to no caller; passing the cache key makes
            // success delete this entry and failure overwrite it.
            new CreateInviteTask(platform, requestId, inviteeIds, userId,
                    gameUserId, serverId, duration, cacheKey, null).execute();
        } catch (JSONException e) {
            LogUtil.e(SdkConstants.logTag, "WASdkInviteReward--" + LogUtil.getStackTrace(e));
            // An unparsable record is dropped so it is not retried again.
            cachePrefs.remove(cacheKey);
        }
    }

    private class CacheHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // The message carries only the key; the record is reread from the preferences,
                    // so the latest stored duration decides the next back-off.
                    String cacheKey = (String) msg.obj;
                    String inviteStr = cachePrefs.getString(cacheKey, "");
                    resendCachedInvite(cacheKey, inviteStr);
                    break;
                }
            }
        }
    }

    /**
     * Posts one invite creation; a failed attempt persists itself and schedules a resend, and a
     * successful resend deletes its cache entry.
     */
    private class CreateInviteTask extends AsyncTask<String, Integer, WAResult> {
        private String platform;
        private String userId;
        private String gameUserId;
        private String serverId;
        private String requestId;
        private String inviteeIds;
        private long duration;
        private String cacheKey;

        private WACallback callback;

        /**
         * The parameter order (platform, requestId, inviteeIds, then the ids) differs from the
         * field order, so callers must follow this signature.
         */
        public CreateInviteTask(String platform, String requestId, String inviteeIds, String userId, String gameUserId,
                                String serverId, long duration, String cacheKey, WACallback callback) {
            this.userId = userId;
            this.gameUserId = gameUserId;
            this.serverId = serverId;
            this.platform = platform;
            this.requestId = requestId;
            this.inviteeIds = inviteeIds;
            this.duration = duration;
            this.cacheKey = cacheKey;
            this.callback = callback;
        }

        @Override
        protected WAResult doInBackground(String... params) {
            WAResult result = new WAResult();
            StringBuilder oSign = new StringBuilder();
            // The signed string is app id, app key, SDK version, client id, then user id, server
            // id, game user id, request id, invitee ids and platform, in that order; the app key
            // enters the signature but is not sent as a parameter.
            oSign.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(userId).append(serverId).append(gameUserId).append(requestId).append(inviteeIds).append(platform);

            String sign = null;
            try {
                // If MD5 is unavailable, sign stays null and the request is still sent with that
                // value as osign.
                sign = WAUtil.getMD5Hex(oSign.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.logTag, "WASdkInviteReward----Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(SdkConstants.logTag, "WASdkInviteReward----sign:" + sign);

            // TreeMap keeps the parameters ordered by key name.
            Map requestParams = new TreeMap();
            requestParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
            requestParams.put("clientId", WASdkProperties.getInstance().getClientId());
            requestParams.put("os", WASdkProperties.getInstance().getOS());
            requestParams.put("sdkVer", WASdkVersion.SDK_VER);
            requestParams.put("userId", userId);
            requestParams.put("serverId", serverId);
            requestParams.put("gameUserId", gameUserId);
            requestParams.put("requestId", requestId);
            requestParams.put("inviteeIds", inviteeIds);
            requestParams.put("platform", platform);
            requestParams.put("osign", sign);
            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.logTag,
                        WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/create_invite.do",
                        requestParams);
                String httpRes = httpResult.getResponseData();
                LogUtil.d(SdkConstants.logTag, "WASdkInviteReward--Invite reward response:" + httpRes);
                // Success needs both HTTP status 200 and a body code of 200; any other body code
                // becomes 400 with the server message.
                if (200 == httpResult.getResponseCode()) {
                    JSONObject jsonObj = new JSONObject(httpRes);
                    int code = jsonObj.optInt("code");
                    String msg = jsonObj.optString("msg");
                    if (200 == code) {
                        result.setCode(200);
                        result.setMessage(msg == null ? "Invite reward http request success" : msg);
                    } else {
                        result.setCode(400);
                        result.setMessage(msg == null ? "Invite reward http request error" : msg);
                    }
                } else {
                    // A non-200 body is still parsed as JSON; a body that is not JSON raises
                    // JSONException and falls into the catch below.
                    JSONObject jsonObj = new JSONObject(httpRes);
                    int httpErrorCode = jsonObj.optInt("code");
                    String httpErrorMsg = jsonObj.optString("msg");
                    result.setCode(400);
                    result.setMessage(httpErrorMsg == null ?
                            "Invite reward http request error: " + httpErrorCode : httpErrorMsg);
                }
            } catch (IOException | JSONException e) {
                // Network and parse failures both become code 400 carrying the exception text,
                // which sends the task down the retry path.
                result.setCode(400);
                result.setMessage(e.toString());
                LogUtil.e(SdkConstants.logTag, "WASdkInviteReward--Invite reward error: " + LogUtil.getStackTrace(e));
            }
            return result;
        }

        @Override
        protected void onPostExecute(WAResult wAResult) {
            super.onPostExecute(wAResult);

            // onPostExecute runs on the main thread, so the cache writes and the handler message
            // below happen there.
            if (!isCancelled()) {
                switch (wAResult.getCode()) {
                    case 200: {
                        // Only resends carry a cache key, so a successful first attempt touches no
                        // stored record.
                        if (cacheKey != null && cachePrefs.contains(cacheKey)) {
                            cachePrefs.remove(cacheKey);
                        }
                        LogUtil.i(SdkConstants.logTag, "WASdkInviteReward--Create invite request success(/v2/create_invite.do): " + wAResult.getCode());
                        if (callback != null) {
                            callback.onSuccess(200, wAResult.getMessage(), wAResult);
                        }
                        break;
                    }
                    default:
                        // The record is saved and the resend scheduled before the caller hears of
                        // the failure.
                        saveAndScheduleRetry(platform, userId, gameUserId, serverId, requestId, inviteeIds, duration, cacheKey);
                        LogUtil.i(SdkConstants.logTag, "WASdkInviteReward--Create invite request error(/v2/create_invite.do): " + wAResult.getCode());
                        if (callback != null) {
                            // The callback always receives 400 here, whatever code the result
                            // holds.
                            callback.onError(400, wAResult.getMessage(), wAResult, null);
                        }
                        break;
                }
            }
        }

        private void saveAndScheduleRetry(String platform, String userId, String gameUserId, String serverId,
                                          String requestId, String inviteeIds, long duration, String cacheKey) {
            // First failure traced: duration 0 gives a 60000 ms delay, a new key is built, the
            // record is stored with duration 60000, and a resend fires after a minute; if that
            // fails too, 60000 gives 300000 under the same key.
            long newDelay = computeRetryDelay(duration);
            String newCacheKey = cacheKey == null ? buildCacheKey(platform) : cacheKey;
            String inviteStr = buildInviteJson(platform, userId, gameUserId, serverId, requestId, inviteeIds, newDelay, newCacheKey);
            if (!StringUtil.isEmpty(inviteStr)) {
                cachePrefs.saveString(newCacheKey, inviteStr);
            }
            // The message is scheduled even when the record could not be built; the handler then
            // reads whatever is stored under the key, or the empty default, which sends nothing.
            cacheHandler.sendMessageDelayed(
                    cacheHandler.obtainMessage(1, newCacheKey), newDelay);
        }
    }

    /**
     * Reports that the current user installed through an invite; on success it marks the request
     * as rewarded in the config preferences.
     */
    private class InviteInstallTask extends AsyncTask<String, Integer, WAResult> {
        private String platform;
        /**
         * These initializers read the session when the task is constructed on the calling thread,
         * not later in doInBackground.
         */
        private String userId = WASdkProperties.getInstance().getUserId();
        private String gameUserId = WASdkProperties.getInstance().getGameUserId();
        private String serverId = WASdkProperties.getInstance().getServerId();
        private String requestId;
        private String accessToken;
        private String inviteIds;
        private long duration;

        private WACallback callback;

        public InviteInstallTask(String platform, String requestId, String accessToken, String inviteIds, long duration, WACallback callback) {
            this.platform = platform;
            this.requestId = requestId;
            this.accessToken = accessToken;
            this.inviteIds = inviteIds;
            this.duration = duration;
            this.callback = callback;
        }

        @Override
        protected WAResult doInBackground(String... params) {
            WAResult result = new WAResult();
            StringBuilder oSign = new StringBuilder();
            // The signature here uses the access token where invite creation uses the request id;
            // the request id is not sent, it only names the rewarded flag.
            oSign.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(userId).append(serverId).append(gameUserId).append(accessToken).append(inviteIds).append(platform);

            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(oSign.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.logTag, "WASdkInviteReward--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(SdkConstants.logTag, "WASdkInviteReward--sign:" + sign);

            Map requestParams = new TreeMap();
            requestParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
            requestParams.put("clientId", WASdkProperties.getInstance().getClientId());
            requestParams.put("os", WASdkProperties.getInstance().getOS());
            requestParams.put("sdkVer", WASdkVersion.SDK_VER);
            // The current user is sent as the invitee, under invitee-prefixed parameter names.
            requestParams.put("inviteeUserId", userId);
            requestParams.put("inviteeGameUserId", gameUserId);
            requestParams.put("inviteeServerId", serverId);
            requestParams.put("platform", platform);
            requestParams.put("accessToken", accessToken);
            requestParams.put("inviteIds", inviteIds);
            requestParams.put("osign", sign);
            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.logTag,
                        WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/invite_install.do",
                        requestParams);
                String httpRes = httpResult.getResponseData();
                LogUtil.d(SdkConstants.logTag, "WASdkInviteReward--Invite reward response:" + httpRes);
                if (200 == httpResult.getResponseCode()) {
                    JSONObject jsonObj = new JSONObject(httpRes);
                    int code = jsonObj.optInt("code");
                    String msg = jsonObj.optString("msg");
                    if (200 == code) {
                        result.setCode(200);
                        result.setMessage(msg == null ? "Invite reward http request success" : msg);
                    } else {
                        // The server's own body code is kept in the result, though onPostExecute
                        // still hands 400 to the callback for any code other than 200.
                        result.setCode(code);
                        result.setMessage(msg == null ? "Invite reward http request error" : msg);
                    }
                } else {
                    JSONObject jsonObj = new JSONObject(httpRes);
                    int httpErrorCode = jsonObj.optInt("code");
                    String httpErrorMsg = jsonObj.optString("msg");
                    result.setCode(400);
                    result.setMessage(httpErrorMsg == null ?
                            "Invite reward http request error: " + httpErrorCode : httpErrorMsg);
                }
            } catch (IOException | JSONException e) {
                result.setCode(400);
                result.setMessage(e.toString());
                LogUtil.e(SdkConstants.logTag, "WASdkInviteReward--Invite reward error: " + LogUtil.getStackTrace(e));
            }
            return result;
        }

        @Override
        protected void onPostExecute(WAResult wAResult) {
            super.onPostExecute(wAResult);

            if (!isCancelled()) {
                switch (wAResult.getCode()) {
                    case 200: {
                        // The success callback runs before the rewarded flag is saved, so reading
                        // the flag inside onSuccess still sees the earlier value.
                        if (callback != null) {
                            callback.onSuccess(200, wAResult.getMessage(), wAResult);
                        }
                        Context context = (Context) contextRef.get();
                        if (context != null) {
                            // The flag goes to the "wa_sdk_config" preferences, not the invite
                            // cache, so it is kept when a cache entry is removed.
                            WASharedPrefHelper prefs = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
                            prefs.saveBoolean(getAlreadyRewardedKey(platform, requestId), true);
                        }
                        break;
                    }
                    default:
                        if (callback != null) {
                            callback.onError(400, wAResult.getMessage(), wAResult, null);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Reports a named invite event for the current user; results go only to the callback, with
     * nothing stored or retried.
     */
    private class InviteEventTask extends AsyncTask<String, Integer, WAResult> {
        private String platform;
        /**
         * As in InviteInstallTask, the session ids are captured when the task is constructed.
         */
        private String userId = WASdkProperties.getInstance().getUserId();
        private String gameUserId = WASdkProperties.getInstance().getGameUserId();
        private String serverId = WASdkProperties.getInstance().getServerId();
        private String eventName;
        private long duration;

        private WACallback callback;

        public InviteEventTask(String platform, String eventName, long duration, WACallback callback){
            this.platform = platform;
            this.eventName = eventName;
            this.duration = duration;
            this.callback = callback;
        }

        @Override
        protected WAResult doInBackground(String... params) {
            WAResult result = new WAResult();
            StringBuilder oSign = new StringBuilder();
            // The signed string ends with the event name and platform, in that order, after the
            // same app and session fields as the other tasks.
            oSign.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(userId).append(serverId).append(gameUserId).append(eventName).append(platform);

            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(oSign.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.logTag, "WASdkInviteReward--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(SdkConstants.logTag, "WASdkInviteReward--sign:" + sign);

            Map requestParams = new TreeMap();
            requestParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
            requestParams.put("clientId", WASdkProperties.getInstance().getClientId());
            requestParams.put("os", WASdkProperties.getInstance().getOS());
            requestParams.put("sdkVer", WASdkVersion.SDK_VER);
            requestParams.put("inviteeUserId", userId);
            requestParams.put("inviteeServerId", serverId);
            requestParams.put("inviteeGameUserId", gameUserId);
            requestParams.put("platform", platform);
            requestParams.put("eventName", eventName);
            requestParams.put("osign", sign);
            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.logTag,
                        WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/invite_reward.do",
                        requestParams);
                String httpRes = httpResult.getResponseData();
                LogUtil.d(SdkConstants.logTag, "WASdkInviteReward--Invite event reward response:" + httpRes);
                if (200 == httpResult.getResponseCode()) {
                    JSONObject jsonObj = new JSONObject(httpRes);
                    int code = jsonObj.optInt("code");
                    String msg = jsonObj.optString("msg");
                    if (200 == code) {
                        result.setCode(200);
                        result.setMessage(msg == null ? "Invite event reward http request success" : msg);
                    } else {
                        result.setCode(400);
                        result.setMessage(msg == null ? "Invite event reward http request error" : msg);
                    }
                } else {
                    // As in the other tasks, a non-200 response must still be JSON, or the catch
                    // turns it into 400 with the exception text.
                    JSONObject jsonObj = new JSONObject(httpRes);
                    int httpErrorCode = jsonObj.optInt("code");
                    String httpErrorMsg = jsonObj.optString("msg");
                    result.setCode(400);
                    result.setMessage(httpErrorMsg == null ?
                            "Invite event reward http request error: " + httpErrorCode : httpErrorMsg);
                }
            } catch (IOException | JSONException e) {
                result.setCode(400);
                result.setMessage(e.toString());
                LogUtil.e(SdkConstants.logTag, "WASdkInviteReward--Invite event reward error: " + LogUtil.getStackTrace(e));
            }
            return result;
        }

        @Override
        protected void onPostExecute(WAResult wAResult) {
            super.onPostExecute(wAResult);

            // Both outcomes only notify the callback; a failed event is not kept for a later
            // resend.
            if (!isCancelled()) {
                switch (wAResult.getCode()) {
                    case 200: {
                        if (callback != null) {
                            callback.onSuccess(200, wAResult.getMessage(), wAResult);
                        }
                        break;
                    }
                    default:
                        if (callback != null) {
                            callback.onError(400, wAResult.getMessage(), wAResult, null);
                        }
                        break;
                }
            }
        }
    }

}
