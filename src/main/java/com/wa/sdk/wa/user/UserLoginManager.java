/*
 * Logs a user in to the WA backend and refreshes the backend token, using one shared login session
 * and a pool of observers. Each login or refresh call packs its arguments into a String array and
 * runs a LoginTask or RefreshTokenTask. The task signs its request with an MD5 digest over
 * concatenated app and device values, POSTs it, and parses the JSON reply into a WALoginResult.
 * Back on the main thread, onPostExecute saves the result into WALoginSession, tracks events, and
 * notifies the callback and observers. initialize must run first: before it, the session-checking
 * entry points report error 400 and do no network work.
 */
package com.wa.sdk.wa.user;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.observer.WAUserObservable;
import com.wa.sdk.user.observer.WAUserObserver;
import com.wa.sdk.wa.RoiEventSender;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.AccountDeletionManager;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.PaymentReportManager;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Shared state: the session, the weakly held application context, the latest login task and the
 * observer pool. The inner AsyncTask classes read and write these fields directly.
 */
public abstract class UserLoginManager {
    static final String FIELD_USER_ID = "userId";
    static final String FIELD_TOKEN = "token";
    static final String FIELD_PLATFORM = "platform";
    static final String FIELD_PLATFORM_USER_ID = "puserId";

    /**
     * Created with the manager and kept for its whole life. logout and failed or cancelled logins
     * notify through it, but doAfterLoginSuccess notifies WASdkLogin's observable instead.
     */
    private final WAUserObservable mUserObservable = new WAUserObservable();

    /**
     * Set only by the first initialize call. Later calls just restore the context reference if it
     * was cleared.
     */
    protected boolean mInitialized = false;
    /**
     * Holds the application context weakly so the manager does not keep it alive. It is null
     * before initialize and may be cleared later, which is why every read checks both the
     * reference and get().
     */
    protected WeakReference<Context> mContextWeakRef;
    /**
     * Null until initialize. The six-argument loginWA and both refreshToken methods check it, but
     * the seven-argument loginWA and the tasks' onPostExecute use it directly.
     */
    protected WALoginSession mLoginSession;
    /**
     * Points at the most recent login task. Each loginWA call replaces it with a new task without
     * cancelling the one already running.
     */
    protected LoginTask mLoginTask;

    public void loginWA(String platform, String platformUserId, String platformToken, WACallback<WALoginResult> callback, String extInfo) {
        // Passes an empty tokenType, so the task receives seven params and sends an empty "extra"
        // field.
        loginWA(platform, platformUserId, platformToken, callback, extInfo, "");
    }

    public void loginWA(String platform, String platformUserId, String platformToken, WACallback<WALoginResult> callback, String extInfo, String tokenType) {
        if (mLoginSession == null) {
            if (callback != null) {
                callback.onError(400, "LoginSession is null, please do sdk initialize.", null, null);
            }
            return;
        }
        // Example: the session's platform is "GUEST" and the caller logs in with a different
        // platform. The session's WA data is reset and both values become "", so LoginTask leaves
        // userId and ghwToken out of both the signature and the request.
        String userId;
        String ghwToken;
        // Reuse the stored WA credentials only when logging in again on the same platform
        if (platform.equals(mLoginSession.getLoginPlatform())) {
            userId = mLoginSession.getUserId();
            ghwToken = mLoginSession.getToken();
        } else {
            // Clears the stored WA credentials so an id and token from another platform are never
            // sent alongside this platform's token.
            mLoginSession.resetWALoginData();
            userId = "";
            ghwToken = "";
        }
        mLoginTask = new LoginTask(callback);
        // Argument order must match the indexes read in LoginTask.doInBackground: 0 userId, 1
        // ghwToken, 2 platform, 3 platformUserId, 4 platformToken, 5 extInfo, 6 tokenType. Index 6
        // is read there as deviceToken. Null platform id and token are turned into "" here.
        mLoginTask.execute(userId, ghwToken, platform,
                StringUtil.isEmpty(platformUserId) ? "" : platformUserId,
                StringUtil.isEmpty(platformToken) ? "" : platformToken, extInfo, tokenType);
    }

    /**
     * Takes explicit WA credentials, so it skips the session null check and the same-platform
     * comparison. It passes only six params, so the task's deviceToken and the request's "extra"
     * are "".
     */
    public void loginWA(String userId, String ghwToken, String platform, String platformUserId, String platformToken,
            WACallback<WALoginResult> callback, String extInfo) {
        mLoginTask = new LoginTask(callback);
        mLoginTask.execute(userId, ghwToken, platform,
                StringUtil.isEmpty(platformUserId) ? "" : platformUserId,
                StringUtil.isEmpty(platformToken) ? "" : platformToken, extInfo);
    }

    public void logout() {
        // Clears the global properties first, then the session, and only then notifies observers,
        // so observers already see a logged-out state.
        WASdkProperties.getInstance().logout();
        if (mLoginSession != null) {
            mLoginSession.reset();
        }
        mUserObservable.notifyLogout();
    }

    protected void cancelTask() {
        // cancelLogin calls the callback's onCancel and sends a -100 notification before
        // cancelling the AsyncTask. The field is cleared even when no task was running.
        if (mLoginTask != null && !mLoginTask.isCancelled()) {
            mLoginTask.cancelLogin();
        }
        mLoginTask = null;
    }

    public void initialize(Context context) {
        if (mInitialized) {
            // Repeat calls never recreate the session, so stored login data survives
            // re-initialization.
            resetContextIfNeeded(context);
            return;
        }
        // Only the application context is kept, never the passed-in context, whatever type of
        // context the caller supplies.
        mContextWeakRef = new WeakReference<>(context.getApplicationContext());

        mLoginSession = new WALoginSession(context);

        mInitialized = true;
    }

    public void refreshToken(WACallback<WALoginResult> callback) {
        if (mLoginSession == null) {
            if (callback != null) {
                callback.onError(400, "SDK uninitialized error.", null, null);
            }
            return;
        }
        String userId = mLoginSession.getUserId();
        String ghwToken = mLoginSession.getToken();
        // Refreshes with the stored id and token. RefreshTokenTask.onPostExecute saves the new
        // token before calling back.
        new RefreshTokenTask(callback).execute(userId, ghwToken);
    }

    /**
     * Returns false for any code other than 4014, leaving the caller to handle its own response.
     * Returning true means this method has taken over: on refresh success retryTask runs again, on
     * failure outerCallback gets the error with null data, and a cancel is forwarded to it.
     */
    public <T> boolean refreshToken(int responseCode, final WACallback<T> outerCallback, final Runnable retryTask) {
        if (4014 != responseCode) {
            return false;
        }
        if (mLoginSession == null) {
            if (outerCallback != null) {
                outerCallback.onError(400, "SDK uninitialized error.", null, null);
            }
            return true;
        }
        String userId = mLoginSession.getUserId();
        String ghwToken = mLoginSession.getToken();
        WACallback<WALoginResult> callback = new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult data) {
                onRefreshSuccess(code, message, data);
            }

            @Override
            public void onError(int code, String message, WALoginResult data, Throwable tr) {
                onRefreshError(code, message, data, tr);
            }

            @Override
            public void onCancel() {
                if (outerCallback != null) {
                    outerCallback.onCancel();
                }
            }

            public void onRefreshSuccess(int code, String msg, WALoginResult data) {
                // Runs on the main thread from onPostExecute. If retryTask is null, a successful
                // refresh is only logged and outerCallback hears nothing.
                LogUtil.d("WA_INTERFACE_5.3.0","refresh ghwToken success, run task again.");
                if (retryTask != null) {
                    retryTask.run();
                }
            }

            public void onRefreshError(int code, String msg, WALoginResult data, Throwable tr) {
                if (outerCallback != null) {
                    outerCallback.onError(code, msg, null, tr);
                }
            }
        };
        RefreshTokenTask refreshTokenTask = new RefreshTokenTask(callback);
        refreshTokenTask.execute(userId, ghwToken);
        return true;
    }

    public WAUserObservable getUserObservable() {
        return mUserObservable;
    }

    public void registerUserObserver(WAUserObserver observer) {
        // The containment check keeps one observer from being registered twice, so each
        // notification reaches it once.
        if (!mUserObservable.containsObserver(observer)) {
            mUserObservable.registerObserver(observer);
        }
    }

    void unregisterUserObserver(WAUserObserver observer) {
        // Package-private. Unregistering an observer that is not registered does nothing.
        if (mUserObservable.containsObserver(observer)) {
            mUserObservable.unregisterObserver(observer);
        }
    }

    public void unregisterAllUserObserver() {
        mUserObservable.unregisterAll();
    }

    /**
     * data must be non-null because the log line reads its ids. When the context is gone, tracking
     * and payment reporting are skipped, but observers are still notified and login days are still
     * counted.
     */
    protected void doAfterLoginSuccess(String platform, String platformUserId, String msg, WALoginResult data) {
        String tag = SdkConstants.logTag;
        LogUtil.i(tag, "\u767b\u5f55\u6210\u529f. platform=" + platform + ", userId=" + data.getUserId() + ", message=" + msg
                + ", puid=" + data.getPlatformUserId());
        Context context = mContextWeakRef != null ? mContextWeakRef.get() : null;
        if (context != null) {
            //track
            if ("GUEST".equals(platform)) {
                platformUserId = WASdkProperties.getInstance().getClientId();
            } else {
                if (TextUtils.isEmpty(platformUserId)) {
                    platformUserId = "_unknown";
                }
            }

            Map<String, Object> values = new HashMap<>();
            values.put("loginPlatform", platform);
            values.put("puserId", platformUserId);

            // Sends a "ghw_login" event with the two values collected above.
            new WAEvent.Builder()
                    .setDefaultEventName("ghw_login")
                    .setDefaultEventValues(values)
                    .build()
                    .track(context);

            // init comes before reportPendingPayments so the manager has a context when it
            // reports.
            PaymentReportManager.getInstance().init(context);
            PaymentReportManager.getInstance().reportPendingPayments();
        }

        // Notifies the WASdkLogin singleton's observable, not this instance's mUserObservable,
        // with code 200.
        WASdkLogin loginManager = WASdkLogin.getInstance();
        WAUserObservable observable = loginManager.getUserObservable();
        if (observable != null) {
            observable.notifyLoginResult(200, msg, data);
        }
        // Reached from LoginTask.onPostExecute after saveLoginData, so the session already holds
        // the new login when days are counted and the ROI check runs.
        mLoginSession.countLoginDays();
        new RoiEventSender().checkAndSendEvent();
    }

    public WALoginSession getLoginSession() {
        return mLoginSession;
    }

    /**
     * Expects params [userId, ghwToken]. The network call runs on a background thread and the
     * outcome is delivered on the main thread.
     */
    protected class RefreshTokenTask extends AsyncTask<String, Void, WALoginResult> {

        private WACallback<WALoginResult> callback;

        public RefreshTokenTask(WACallback<WALoginResult> callback) {
            this.callback = callback;
        }

        @Override
        protected WALoginResult doInBackground(String... params) {
            final WALoginResult loginResult = new WALoginResult();
            // With fewer than two params it returns code 400 without making a request.
            if (params == null || params.length < 2) {
                loginResult.setCode(400);
                loginResult.setMessage("Parameters error");
                LogUtil.e(SdkConstants.logTag, "WASdkLogin--Parameters error");
                return loginResult;
            }

            String userId = params[0];
            String ghwToken = params[1];
            //sign=md5(os+sdkType+runPlatform+gamePlatform+appId+appKey+sdkVer+clientId+ghwToken+userId)
            StringBuilder sb = new StringBuilder();
            // Values are joined with no separators. The three "android" strings fill sdkType,
            // runPlatform and gamePlatform, so reordering any append changes the digest.
            sb.append(WASdkProperties.getInstance().getOS())
                    .append("android")
                    .append("android")
                    .append("android")
                    .append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(ghwToken)
                    .append(userId);
            String tag = SdkConstants.logTag;
            String sign = null;
            // If MD5 is unavailable, sign stays null and is still put into the request as osign.
            try {
                sign = WAUtil.getMD5Hex(sb.toString());
            } catch (NoSuchAlgorithmException nse) {
                LogUtil.e(tag, "WASdkLogin--Get sign string failed: " + LogUtil.getStackTrace(nse));
            }
            LogUtil.d(tag, "WASdkLogin--sign:" + sign);

            // A TreeMap iterates its keys in sorted order (appId, clientId, gamePlatform,
            // ghwToken, ...), whatever order they are put in.
            Map<String, String> requestParams = new TreeMap<>();
            requestParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
            requestParams.put("clientId", WASdkProperties.getInstance().getClientId());
            requestParams.put("os", WASdkProperties.getInstance().getOS());
            requestParams.put("sdkVer", WASdkVersion.SDK_VER);
            requestParams.put("userId", userId);
            requestParams.put("ghwToken", ghwToken);
            requestParams.put("osign", sign);
            requestParams.put("sdkType", "android");
            requestParams.put("runPlatform", "android");
            requestParams.put("gamePlatform", "android");
            try {
                HttpResult<String> result = HttpRequest.httpPostRequest(tag, WASdkProperties.getInstance().getSdkRequestBaseUrl()
                        + "/v4/refresh_token.do", requestParams);
                // Both branches parse the body as JSON. A non-JSON or null body throws, and the
                // catch below turns that into code 400.
                String responseData = result.getResponseData();
                if (200 == result.getResponseCode()) {
                    //正常返回数据
                    JSONObject jResponse = new JSONObject(responseData);
                    //code:响应码
                    int code = jResponse.optInt("code");
                    String msg = jResponse.optString("msg");
                    loginResult.setCode(code);
                    // Echoes the userId that was sent, not one from the server. onPostExecute
                    // compares it with the current user.
                    loginResult.setUserId(userId);
                    if (200 == code) {
                        //成功
                        loginResult.setMessage(TextUtils.isEmpty(msg) ? "Refresh token success" : msg);
                        // optString returns "" when "ghwToken" is absent, so a 200 reply without a
                        // token saves an empty token.
                        loginResult.setToken(jResponse.optString("ghwToken"));
                    } else {
                        //失败，响应错误码
                        loginResult.setMessage(TextUtils.isEmpty(msg) ? "Refresh token error: " + code : msg);
                    }
                } else {
                    //http请求失败
                    JSONObject jResponse = new JSONObject(responseData);
                    //code:响应码
                    int code = jResponse.optInt("code");
                    // Example: HTTP 500 with a body that has no "code" key gives code 0 and the
                    // message "Refresh token error: 0".
                    String msg = jResponse.optString("msg");
                    loginResult.setCode(code);
                    loginResult.setMessage(TextUtils.isEmpty(msg) ? "Refresh token error: " + code : msg);
                }
            } catch (Exception e) {
                // Network failures and JSON errors both end up here with code 400 and the
                // exception text as the message.
                loginResult.setCode(400);
                loginResult.setMessage(e.toString());
                LogUtil.e(tag, "WASdkLogin--Refresh token error: " + LogUtil.getStackTrace(e));
            }
            return loginResult;
        }

        @Override
        protected void onPostExecute(WALoginResult result) {
            super.onPostExecute(result);
            // A cancelled task delivers nothing, not even an error.
            if (isCancelled()) {
                return;
            }
            if (result.getCode() == 200) {
                // The refreshed token is saved only if the properties' current user is still the
                // one refreshed. Example: the user switches accounts while the refresh is in
                // flight; the ids differ, the new token is discarded, and the callback gets 400
                // "userId changed".
                String userId = WASdkProperties.getInstance().getUserId();
                String returnUserId = result.getUserId();
                if (userId.equals(returnUserId)) {
                    // 保存登录结果
                    mLoginSession.saveWALoginData(result.getUserId(), result.getToken());
                    if (callback != null) {
                        callback.onSuccess(200, result.getMessage(), result);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(400,
                                "Refresh token error: userId changed", null, null);
                    }
                }

            } else {
                if (callback != null) {
                    callback.onError(result.getCode(), result.getMessage(), null, null);
                }
            }
        }
    }

    protected void resetContextIfNeeded(Context context) {
        // Replaces the reference only when there is none or it was cleared, so a live context is
        // never swapped out.
        if (mContextWeakRef == null || mContextWeakRef.get() == null) {
            mContextWeakRef = new WeakReference<>(context.getApplicationContext());
        }
    }

    /**
     * Performs a login: params are packed by loginWA and, after a revoked deletion, replayed
     * unchanged by a fresh task.
     */
    protected class LoginTask extends AsyncTask<String, Void, WALoginResult> {

        private WACallback<WALoginResult> callback;
        private String[] params;

        /**
         * Lets the anonymous callbacks in handleDeletedAccount build a new LoginTask bound to this
         * same manager.
         */
        final UserLoginManager getOuterManager() {
            return UserLoginManager.this;
        }

        public LoginTask(WACallback<WALoginResult> callback) {
            this.callback = callback;
        }

        @Override
        protected WALoginResult doInBackground(String... params) {
            // Stored so handleDeletedAccount can replay the exact same request.
            this.params = params;
            final WALoginResult loginResult = new WALoginResult();
            if (params == null || params.length < 2) {
                loginResult.setCode(400);
                loginResult.setMessage("Parameters error");
                LogUtil.e(SdkConstants.logTag, "WASdkLogin--Parameters error");
                return loginResult;
            }
            String userId = params[0];
            String ghwToken = params[1];
            String platform = params[2];
            String cpsChannel = WASdkProperties.getInstance().getChannel();
            // The trailing params are optional and default to "" when the array is shorter.
            String platformUserId = params.length > 3 ? params[3] : "";
            String platformToken = params.length > 4 ? params[4] : "";
            String extInfo = "";
            // A missing or empty extInfo becomes "", so the request always carries the key.
            if (params.length > 5 && !StringUtil.isEmpty(params[5])) {
                extInfo = params[5];
            }
            String deviceToken = params.length > 6 ? params[6] : "";
            //签名
            String appId = WASdkProperties.getInstance().getSdkAppId();
            StringBuilder builder = new StringBuilder();
            // Signature order: appId, appKey, loginFlowType, SDK_VER, "android", clientId,
            // "android", "android", platform, "", platformToken. Then either userFlag, or
            // ghwToken+userId when both are non-empty, and finally cpsChannel if set. Example: no
            // userFlag, userId "u1", token "t1" gives ...platformToken + "t1u1".
            builder.append(appId).append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkProperties.getInstance().getLoginFlowType())
                    .append(WASdkVersion.SDK_VER).append("android")
                    .append(WASdkProperties.getInstance().getClientId())
                    .append("android").append("android")
                    .append(platform).append("").append(platformToken);
            // userFlag wins over stored credentials. The same condition is repeated for the
            // request fields so the signed values and the sent values stay in step.
            String userFlag = WASdkProperties.getInstance().getUserFlag();
            if (userFlag != null && !"".equals(userFlag)) {
                builder.append(userFlag);
            } else {
                if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(ghwToken)) {
                    builder.append(ghwToken).append(userId);
                }
            }

            if (!StringUtil.isEmpty(cpsChannel)) {
                builder.append(cpsChannel);
            }

            String tag = SdkConstants.logTag;
            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(builder.toString());
            } catch (NoSuchAlgorithmException nse) {
                LogUtil.e(tag, "WASdkLogin--Get sign string failed: " + LogUtil.getStackTrace(nse));
            }
            LogUtil.d(tag, "WASdkLogin--sign:" + sign);

            // Sorted map: the parameters iterate in key order, whatever order they are put in.
            Map<String, String> requestParams = new TreeMap<>();
            requestParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
            requestParams.put("clientId", WASdkProperties.getInstance().getClientId());
            requestParams.put("os", WASdkProperties.getInstance().getOS());
            requestParams.put("sdkVer", WASdkVersion.SDK_VER);
            // bindType is the same loginFlowType value that went into the signature, sent as a
            // string.
            requestParams.put("bindType", String.valueOf(WASdkProperties.getInstance().getLoginFlowType()));
            requestParams.put("sdkType", "android");
            requestParams.put("runPlatform", "android");
            requestParams.put("gamePlatform", "android");
            requestParams.put("platform", platform);
            requestParams.put("requestFrom", "");
            requestParams.put("puserId", platformUserId);
            requestParams.put("accessToken", platformToken);
            if (userFlag != null && !"".equals(userFlag)) {
                requestParams.put("userFlag", userFlag);
            } else {
                if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(ghwToken)) {
                    requestParams.put("userId", userId);
                    requestParams.put("ghwToken", ghwToken);
                }
            }

            if (!StringUtil.isEmpty(cpsChannel)) {
                requestParams.put("cpsChannel", cpsChannel);
            }

            requestParams.put("extInfo", extInfo);
            // The tokenType from the six-argument loginWA ends up here as the "extra" field.
            requestParams.put("extra", deviceToken);
            requestParams.put("osign", sign);

            try {
                HttpResult<String> result = HttpRequest.httpPostRequest(tag, WASdkProperties.getInstance().getSdkRequestBaseUrl()
                        + "/v25/init.do", requestParams);
                String responseData = result.getResponseData();
                if (200 == result.getResponseCode()) {
                    //正常返回数据
                    JSONObject jResponse = new JSONObject(responseData);
                    //code:响应码
                    int code = jResponse.optInt("code");
                    String msg = jResponse.optString("msg");
                    loginResult.setCode(code);

                    // Fields are filled only for code 200. Other codes leave WALoginResult's
                    // defaults apart from the message and, for 4084, the deletion fields.
                    if (200 == code) {
                        //成功
                        loginResult.setMessage(TextUtils.isEmpty(msg) ? "Get data success" : msg);
                        loginResult.setUserId(jResponse.optString("userId"));
                        loginResult.setToken(jResponse.optString("token"));
                        // Falls back to the server's puserId when the caller gave no platform user
                        // id.
                        String puid = StringUtil.isEmpty(platformUserId) ? jResponse.optString("puserId") : platformUserId;
                        loginResult.setPlatformUserId(puid);
                        loginResult.setPlatformToken(platformToken);
                        loginResult.setPlatform(platform);
                        // The server sends 1/0 flags. A missing key reads as 0, which maps to
                        // false.
                        loginResult.setBindMobile(1 == jResponse.optInt("isBindMobile", 0));
                        loginResult.setFirstLogin(1 == jResponse.optInt("isFirstLogin", 0));
                        loginResult.setPicture(jResponse.optString("picture", ""));
                        loginResult.setUserName(jResponse.optString("userName", ""));
                        loginResult.setEmail(jResponse.optString("email", ""));
                        // These optional fields are set only when present, so absent keys keep
                        // whatever WALoginResult defaults to.
                        if (jResponse.has("userRealNameStatus")) {
                            loginResult.setUserRealNameStatus(jResponse.optInt("userRealNameStatus"));
                        }

                        if (jResponse.has("age")) {
                            loginResult.setAge(jResponse.optInt("age"));
                        }

                        if (jResponse.has("gameAddiction")) {
                            loginResult.setGameAddiction(jResponse.optInt("gameAddiction"));
                        }

                        if (jResponse.has("isBindAccount")) {
                            loginResult.setIsBindAccount(jResponse.optInt("isBindAccount"));
                        }
                        // userFlag is read as an int and stored as a string, e.g. 3 becomes "3".
                        // isBindUser is read only when userFlag is present.
                        if(jResponse.has("userFlag")) {
                        	loginResult.setUserFlag("" + jResponse.optInt("userFlag"));
                        	loginResult.setBindUser(jResponse.optBoolean("isBindUser"));
                        }
                    	// Relies on isBindAccount as set above, or on the object's default when
                    	// the key was absent.
                    	if ("GUEST".equals(platform)
                    			&& 0 == loginResult.getIsBindAccount()) {
                    		loginResult.setIsGuestAccount(1);
                    	}
                    } else {
                        //失败，响应错误码
                        loginResult.setMessage(TextUtils.isEmpty(msg) ? "http request error: " + code : msg);
                        // The generic message is set first. For 4080 the server's msg replaces it
                        // even when that msg is empty, and it is the text shown in the Toast
                        // later.
                        if (code == 4080) {
                            //封禁登录
                            loginResult.setMessage(msg);
                        } else if (code == 4084){
                            // A 4084 reply carries the deletion status, the date and the userId
                            // that handleDeletedAccount uses to show the reminder and revoke the
                            // deletion.
                            loginResult.setApplyDeleteStatus(jResponse.optInt("apply_delete_status"));
                            loginResult.setDeleteDate(jResponse.optString("delete_date"));
                            loginResult.setUserId(jResponse.optString("userId"));
                        }
                    }
                } else {
                    //http请求失败
                    JSONObject jResponse = new JSONObject(responseData);
                    //code:响应码
                    int code = jResponse.optInt("code");
                    String msg = jResponse.optString("msg");
                    loginResult.setCode(code);
                    loginResult.setMessage(TextUtils.isEmpty(msg) ? "http request error: " + code : msg);
                }
            } catch (Exception e) {
                loginResult.setCode(400);
                loginResult.setMessage(e.toString());
                LogUtil.e(tag, "WASdkLogin--error: " + LogUtil.getStackTrace(e));
            }
            return loginResult;
        }

        @Override
        protected void onPostExecute(WALoginResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            // On success: save the session, set the global user id, run the post-login work, then
            // call back. RefreshTokenTask later checks refreshes against the user id set here.
            if (result.getCode() == 200) {
                mLoginSession.saveLoginData(result);
                WASdkProperties.getInstance().setUserId(result.getUserId());
                String platform = result.getPlatform();
                String puid = result.getPlatformUserId();
                doAfterLoginSuccess(platform, puid, result.getMessage(), result);

                if (callback != null) {
                    callback.onSuccess(result.getCode(), result.getMessage(), result);
                }
            } else {
                // Failure tracking and the 4080 Toast both need a live context and are skipped
                // without one.
                Context context = mContextWeakRef != null ? mContextWeakRef.get() : null;
                if (context != null) {
                    LoginTrack.getInstance().ghwPostWingLogin(context, ""+result.getCode());
                    if (result.getCode() == 4080) {
                        LogUtil.d(SdkConstants.logTag, "toast \u63d0\u793a\u5c01\u7981\u767b\u5f55");
                        Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                // When the deletion flow takes over, neither the callback nor the observers are
                // told anything here; the reminder's callbacks report the outcome later.
                if (handleDeletedAccount(params, result)) {
                    // 返回true表示已处理账号注销逻辑
                    return;
                }
                if (callback != null) {
                    callback.onError(result.getCode(), result.getMessage(), result, null);
                }
                // Observers always get 400 for a failed login; the server's real code stays inside
                // result.
                mUserObservable.notifyLoginResult(400, result.getMessage(), result);
            }
        }

        /**
         * Returns false for any code other than 4084, and otherwise whatever showLoginReminder
         * returns. Confirming the reminder revokes the deletion for the response's userId. A
         * successful revoke replays the original params with the same callback. A revoke error
         * reports that error to the callback and the original message to observers. Cancelling the
         * reminder reports the original 4084 error.
         */
        private boolean handleDeletedAccount(final String[] params, final WALoginResult loginResult) {
            if (loginResult.getCode() != 4084) {
                return false;
            }
            return AccountDeletionManager.getInstance().showLoginReminder(loginResult.getDeleteDate(), new WACallback<String>() {
                @Override
                public void onSuccess(int code, String msg, String data1) {
                    // 取消注销账号
                    AccountDeletionManager.getInstance().revokeDeletion(loginResult.getUserId(), new WACallback<WAResult>() {
                        @Override
                        public void onSuccess(int code, String msg, WAResult data) {
                            onRevokeSuccess(code, msg, data);
                        }

                        @Override
                        public void onError(int code, String msg, WAResult data, Throwable tr) {
                            onRevokeError(code, msg, data, tr);
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling the revoke is treated as cancelling the whole login,
                            // including the -100 notification.
                            cancelLogin();
                        }

                        public void onRevokeSuccess(int code, String msg, WAResult data) {
                            // 取消注销成功，再次请求进行登录
                            LogUtil.d("WA_INTERFACE_5.3.0","\u53d6\u6d88\u8d26\u53f7\u5220\u9664\u6210\u529f\uff0c\u518d\u6b21\u8bf7\u6c42\u8fdb\u884c\u767b\u5f55");
                            // A new task is needed because an AsyncTask instance can execute only
                            // once. It reuses the stored params and the original callback.
                            getOuterManager().new LoginTask(callback).execute(params);
                        }

                        public void onRevokeError(int code, String msg, WAResult data, Throwable tr) {
                            if (callback != null) {
                                callback.onError(code, msg, null, null);
                            }
                            mUserObservable.notifyLoginResult(400, loginResult.getMessage(), loginResult);
                        }
                    });

                }

                @Override
                public void onError(int code, String msg, String data1, Throwable tr) {

                }

                @Override
                public void onCancel() {
                    // The user declined the reminder, so the original 4084 result is reported as
                    // an ordinary login failure.
                    if (callback != null) {
                        callback.onError(loginResult.getCode(), loginResult.getMessage(), loginResult, null);
                    }
                    mUserObservable.notifyLoginResult(400, loginResult.getMessage(), loginResult);
                }
            });
        }

        /**
         * The callback and observers hear about the cancel before cancel(true) interrupts
         * doInBackground, and the later isCancelled check in onPostExecute stops a second result.
         * It returns false when the task has already finished.
         */
        public boolean cancelLogin() {
            if (callback != null) {
                callback.onCancel();
            }
            mUserObservable.notifyLoginResult(-100, "User canceled!", null);
            return this.cancel(true);
        }
    }

}
