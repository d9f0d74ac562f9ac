package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.wa.BindDialog;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.cn.activity.CNAccountActivity;
import com.wa.sdk.wa.user.floating.FloatingWebManager;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager extends UserLoginManager
{
    /**
     * Listener from the last openAccountPage or openCnAccountPage call; the activity-result
     * handler and notifyBoundAccountChanged report to it, and each page opening replaces it, so
     * only the latest caller hears about changes.
     */
    private WAAccountCallback accountCallback = null;
    /**
     * Cancel flag for the multi-step bind chain. cancelBind sets it; bindAccount and loginAndBind
     * clear it when a new bind starts. It is checked after the bound-account query, after the
     * platform login in BindAccountCallback and in executeBind, so a cancel during any
     * asynchronous stage ends the chain with onCancel instead of a server bind.
     */
    boolean cancelled = false;
    /**
     * Cleared by unbindAccount before its bound-account query; UnbindAccountCallback reads it once
     * the query returns and reports onCancel instead of unbinding while it is true.
     */
    boolean unbindBlocked = false;
    /**
     * One request code serves both account pages, so the handler registered in the constructor
     * receives results from either activity.
     */
    private static final int accountRequestCode = WACallbackManagerImpl.RequestCodeOffset.AccountManager
            .toRequestCode();

    /**
     * Returns true straight away when the online parameter switches binding off (value 0), when no
     * user is logged in, when there is no login session or when the session platform is not GUEST.
     * Only a logged-in GUEST session with binding switched on reaches the list check: true if it
     * has at least one bound account, false if the list is null or empty.
     */
    public boolean isBindRequired() {
        if (WASdkOnlineParameter.getInstance().getClientParameter().
                getEnableBindAccount() == 0)
        {
            return true;
        }
        if (!WASdkProperties.getInstance().isLogin())
        {
            return true;
        }
        WALoginSession session = WASdkLogin.getInstance().getLoginSession();
        if (null == session)
        {
            return true;
        }
        if (!session.getLoginPlatform().equals("GUEST"))
        {
            return true;
        }

        List<WAAccount> boundAccounts = session.getBoundAccount();
        return boundAccounts != null && !boundAccounts.isEmpty();
    }

    /**
     * Bind request currently in flight. executeBind sets it just before execute, and
     * onPostExecute, cancelBinding and cancelBind clear it, so cancelBind only reaches a task that
     * has not yet finished.
     */
    private BindAccountTask bindTask;
    /**
     * Posts the bind request for one platform account. Its string arguments arrive in the order
     * executeBind builds them: user id, previous user id, previous platform, platform, access
     * token, platform user id, ext info and extra.
     */
    private class BindAccountTask extends AsyncTask<String, Object, WABindResult>
    {
        private WABindCallback callback;

        public BindAccountTask(WABindCallback callback)
        {
            this.callback = callback;
        }

        /**
         * Notifies the caller's onCancel first, then drops the manager's reference and cancels
         * with interruption; the return value is AsyncTask.cancel's, false when the task has
         * already completed.
         */
        public boolean cancelBinding()
        {
            if (callback != null)
            {
                callback.onCancel();
            }
            bindTask = null;
            return cancel(true);
        }

        @Override
        protected WABindResult doInBackground(String... params)
        {
            WABindResult result = new WABindResult();
            // Calls with fewer than five arguments end at once as 400 Parameters error;
            // executeBind always passes all eight.
            if (null != params && params.length >= 5)
            {
                int code = 0;

                String userId = params[0];
                String preUserId = params[1];
                String prePlatform = params[2];
                String platform = params[3];
                int loginFlowType = mLoginSession.getLoginFlowType();
                // When the account being bound is on the same platform as the previous identity
                // and the session's login flow type is 2, the current user id replaces the
                // previous user id; for example prePlatform and platform both GOOGLE with flow
                // type 2 send preUserId equal to userId.
                if (!StringUtil.isEmpty(prePlatform) && prePlatform.equals(platform) &&
                        loginFlowType == 2)
                {
                    preUserId = userId;
                }
                String access_token = params[4];
                String puserId = params[5];
                String extInfo = "";
                // The seventh and eighth arguments are optional and default to empty strings, so a
                // shorter call signs and sends them as empty values.
                if (params.length > 6)
                {
                    extInfo = params[6];
                }
                String extra = "";
                if (params.length > 7)
                {
                    extra = params[7];
                }

                result.setAccessToken(access_token);
                result.setPlatform(platform);

                // The signature input is a fixed concatenation; changing the order of these
                // appends, or any value after signing, alters the MD5. The timestamp is read once
                // so the same value goes into the signature and the ots parameter.
                StringBuilder sb = new StringBuilder();
                Long timestamp = WAUtil.getCurrentTimestamp();
                sb.append(WASdkProperties.getInstance().getSdkAppId())
                        .append(WASdkProperties.getInstance().getSdkAppKey())
                        .append(access_token)
                        .append(WASdkProperties.getInstance().getClientId())
                        .append(extInfo)
                        .append(timestamp)
                        .append(platform)
                        .append(prePlatform)
                        .append(preUserId)
                        .append(WASdkVersion.SDK_VER)
                        .append(userId)
                        .append(extra);

                // If MD5 is unavailable the exception is only printed and sign stays null, which
                // is still placed under osign below.
                String sign = null;
                try {
                    sign = WAUtil.getMD5Hex(sb.toString());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                LogUtil.d(SdkConstants.logTag, "WAAccountManager--Bind account/sign:" + sign);

                String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + SdkConstants.bindingPath;
                // TreeMap keeps the parameter keys sorted alphabetically, so iterating the map
                // yields them in that fixed order.
                Map<String, Object> requestParams = new TreeMap<String, Object>();

                requestParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
                requestParams.put("clientId", WASdkProperties.getInstance().getClientId());
                requestParams.put("os", WASdkProperties.getInstance().getOS());
                requestParams.put("sdkVer", WASdkVersion.SDK_VER);
                requestParams.put("ots", timestamp);

                requestParams.put("userId", userId);
                requestParams.put("preUserId", preUserId);
                requestParams.put("prePlatform", prePlatform);
                requestParams.put("platform", platform);
                requestParams.put("accessToken", access_token);
                requestParams.put("puserId", puserId);
                requestParams.put("extInfo", extInfo);
                requestParams.put("extra", extra);

                requestParams.put("osign", sign);

                try
                {
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest
                            (SdkConstants.logTag, url, requestParams);
                    String content = httpResult.getResponseData();
                    LogUtil.d(SdkConstants.logTag, "WAAccountManager--Bind account/response data:"
                            + content);

                    // Success needs both HTTP 200 and a JSON code of 200. The JSON code is copied
                    // into the result either way, and a missing code reads as 0 through optInt; on
                    // success the server's puserId becomes the result's platform user id and an
                    // empty msg is replaced by a default text.
                    if (200 == httpResult.getResponseCode())
                    {
                        JSONObject jsonObj = new JSONObject(content);
                        code = jsonObj.optInt("code");
                        String msg = jsonObj.optString("msg");

                        result.setCode(code);
                        if (200 == code)
                        {
                            if (!StringUtil.isEmpty(msg))
                            {
                                result.setMessage(msg);
                            }
                            else
                            {
                                result.setMessage("Binding account success");
                            }

                            String puserIdToBind = jsonObj.optString("puserId");
                            result.setPlatformUserId(puserIdToBind);
                        }
                        else
                        {
                            if (!StringUtil.isEmpty(msg))
                            {
                                result.setMessage(msg);
                            }
                            else
                            {
                                result.setMessage("Binding account failed");
                            }
                        }

                    }
                    else
                    {
                        // For a non-200 HTTP status the body is still parsed as JSON, but the
                        // result code is forced to 400 and the JSON code shows up only in the
                        // fallback message. A body that is not JSON throws JSONException, which
                        // the catch below also turns into a 400.
                        JSONObject jsonObj = new JSONObject(content);
                        code = jsonObj.optInt("code");
                        String msg = jsonObj.optString("msg");
                        result.setCode(400);
                        if (!StringUtil.isEmpty(msg))
                        {
                            result.setMessage(msg);
                        }
                        else
                        {
                            result.setMessage("Bidding account error: " + code +
                                    "--" + msg);
                        }
                    }
                }
                catch (IOException | JSONException e)
                {
                    // Network or parse failures become code 400 with the exception text as
                    // message, so onPostExecute routes them to onError.
                    result.setCode(400);
                    result.setMessage(e.toString());
                    e.printStackTrace();
                }
            }
            else
            {
                result.setCode(400);
                result.setMessage("Parameters error");

            }

            return result;
        }

        @Override
        protected void onPostExecute(WABindResult result)
        {
            super.onPostExecute(result);
            // A cancelled task only clears the reference; cancelBinding has already sent onCancel.
            if (isCancelled())
            {
                bindTask = null;
                return;
            }

            // Codes 400, 4015, 4048, 4017 and 4018 reach the caller unchanged; any other non-200
            // code, including 0 from a response without code, is reported as 400. For example a
            // JSON code of 5000 arrives as onError(400, msg).
            int code = result.getCode();
            switch (code)
            {
                case 200:
                {
                    if (callback != null)
                    {
                        callback.onSuccess(200,
                                result.getMessage(), result);
                    }
                    break;
                }
                case 400:
                case 4015:
                case 4048:
                {
                    if (callback != null)
                    {
                        callback.onError(result.getCode(), result.getMessage(), null, null);
                    }
                    break;
                }
                case 4017:
                case 4018:
                {
                    if (callback != null)
                    {
                        callback.onError(code, result.getMessage(), null, null);
                    }
                    break;
                }
                default:
                {
                    if (callback != null)
                    {
                        callback.onError(400,
                                result.getMessage(), null, null);
                    }
                    break;
                }
            }
            // Clearing here keeps a later cancelBind from cancelling a finished task.
            bindTask = null;
        }
    }

    /**
     * Lazily created by getInstance; the constructor registers the activity-result handler once
     * for this instance.
     */
    private static AccountManager instance = null;
    private AccountManager()
    {
        registerActivityCallback(accountRequestCode, (resultCode, data) -> {
            // Only result code 2 with a data Intent is handled: the WALoginResult under
            // wa_sdk_extra_data is read, the floating web view is disabled and accountCallback, if
            // set, gets onLoginAccountChanged. The handler returns true for that case and false
            // for every other result.
            if (2 == resultCode && null != data)
            {
                WALoginResult result =
                        data.getParcelableExtra("wa_sdk_extra_data");
                LogUtil.d(SdkConstants.logTag, "account change success:" + result);
                /** Disable Floating View  */
                FloatingWebManager.getInstance().disable();
                if (accountCallback != null)
                {
                    accountCallback.onLoginAccountChanged(result);
                }
                return true;
            }

            return false;
        });
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);
    }

    /**
     * The null check and the creation both sit inside the class lock, so concurrent first calls
     * still construct the manager, and register its handler, only once.
     */
    public static AccountManager getInstance()
    {
        synchronized (AccountManager.class)
        {
            if (null == instance)
            {
                instance = new AccountManager();
            }
            return instance;
        }
    }

    /**
     * Does nothing for a null activity. Otherwise it stores the callback, then opens the CN
     * account activity with extra_page_type 2 for a result under accountRequestCode, which the
     * constructor's handler processes.
     */
    public void openCnAccountPage(Activity activity, WAAccountCallback callback)
    {
        if (null == activity)
        {
            return;
        }
        resetContextIfNeeded(activity);
        accountCallback = callback;
        Intent intent = new Intent(activity, CNAccountActivity.class);
        intent.putExtra("extra_page_type", 2);
        activity.startActivityForResult(intent, accountRequestCode);
    }

    /**
     * Same flow as openCnAccountPage, but opens WAAccountActivity without a page type extra.
     */
    public void openAccountPage(Activity activity, WAAccountCallback callback)
    {
        if (null == activity)
        {
            return;
        }
        resetContextIfNeeded(activity);
        accountCallback = callback;
        Intent intent = new Intent(activity, WAAccountActivity.class);
        activity.startActivityForResult(intent, accountRequestCode);
    }

    /**
     * Binding entry point. WINGA goes through BindDialog; any other platform needs a logged-in
     * user id and then determines the previous identity, sent later as prePlatform and preUserId,
     * before the platform login starts.
     */
    public void bindAccount(final Activity activity, final String platform,
                            final String extra, final WABindCallback callback)
    {
        // Before initialization the caller gets 400 and nothing else runs, not even the context
        // reset.
        if (!mInitialized)
        {
            LogUtil.e(SdkConstants.logTag, "Sdk uninitialized!");
            if (null != callback)
            {
                callback.onError(400,
                        "Sdk uninitialized", null, null);
            }
            return;
        }

        resetContextIfNeeded(activity);

        // WINGA binds are handled entirely by BindDialog; its listener reports success or cancel
        // to the callback and no BindAccountTask is involved.
        if ("WINGA".equals(platform))
        {
            // SHOW DIALOG TO USER
            showBindDialog(activity, platform, extra, callback);
        }
        else
        {
            final String userId = WASdkProperties.getInstance().getUserId();
            final String loginPlatform = mLoginSession.getLoginPlatform();
            // Without a user id the caller gets -202 and no query or login is started.
            if (!StringUtil.isEmpty(userId))
            {
                cancelled = false;
                // A user logged in through WINGA uses itself as the previous identity: preUserId
                // is the user id and prePlatform is WINGA, with no account query.
                if ("WINGA".equals(loginPlatform))
                {
                    loginAndBind(activity, platform, userId, userId, loginPlatform, extra, callback);
                }
                else
                {
                    // Guest accounts are included (excludeGuest false) because the choice below
                    // depends on whether this device's guest account is bound.
                    queryBoundAccounts(false, new WACallback()
                    {
                        public void handleSuccess(int code, String message, WAAccountResult result)
                        {
                            String curPlatform = loginPlatform;
                            String curPUserId = userId;
                            List<WAAccount> allAccountList = new ArrayList<>();
                            Set<String> guestSet = new TreeSet<>();
                            // A GUEST account counts as this device's guest only when its platform
                            // user id equals the device client id; GUEST accounts of other devices
                            // land in allAccountList with the third-party accounts.
                            for (WAAccount account : result.getAccounts())
                            {
                                if ("GUEST".equals(account.getPlatform())
                                        && account.getPlatformUserId()
                                        .equals(WACoreProxy.getClientId(activity)))
                                {
                                    // Guest
                                    guestSet.add(account.getPlatformUserId());
                                }
                                else
                                {
                                    allAccountList.add(account);
                                }
                            }

                            // Picks the previous identity. If this device's guest is bound and the
                            // login platform is not among the other bound platforms, prePlatform
                            // becomes GUEST with the current user id. Without the device guest,
                            // the first other bound account supplies both platform and platform
                            // user id; otherwise the login platform and user id stay. Example:
                            // login FACEBOOK with bound [device GUEST, GOOGLE] gives prePlatform
                            // GUEST; bound [GOOGLE g1] alone gives GOOGLE and preUserId g1.
                            if (guestSet.contains(WASdkProperties.getInstance().getClientId()))
                            {
                                // if bound guest account with current device
                                List<String> allPlatformList = new ArrayList<>();
                                for (WAAccount account : allAccountList)
                                {
                                    allPlatformList.add(account.getPlatform());
                                }
                                if (!allPlatformList.contains(curPlatform))
                                {
                                    // Current platform not bound, fall back to guest
                                    curPlatform = "GUEST";
                                }
                            }
                            else if (allAccountList.size() > 0)
                            {
                                WAAccount account = allAccountList.get(0);
                                curPlatform = account.getPlatform();
                                curPUserId = account.getPlatformUserId();
                            }

                            // The query is asynchronous, so the cancel flag is checked again
                            // before the platform login starts.
                            if (cancelled)
                            {
                                if (callback != null)
                                {
                                    callback.onCancel();
                                }
                            }
                            else
                            {
                                loginAndBind(activity, platform, userId, curPUserId,
                                        curPlatform, extra, callback);
                            }
                        }

                        // Query errors, including one left after the token-refresh retry, go to
                        // the bind callback with no result data.
                        public void handleError(int code, String message, WAAccountResult result, Throwable throwable)
                        {
                            if (callback != null)
                            {
                                callback.onError(code, message, null, throwable);
                            }
                        }

                        @Override
                        public void onSuccess(int code, String message, Object result)
                        {
                            // QueryBoundAccountsTask delivers its WAAccountResult as the result
                            // object, which this cast relies on.
                            handleSuccess(code, message, (WAAccountResult) result);
                        }

                        @Override
                        public void onError(int code, String message, Object result, Throwable throwable)
                        {
                            handleError(code, message, (WAAccountResult) result, throwable);
                        }

                        @Override
                        public void onCancel()
                        {
                            if (callback != null)
                            {
                                callback.onCancel();
                            }
                        }
                    });
                }
            }
            else
            {
                if (callback != null)
                {
                    callback.onError(-202,
                            "Not loginAccount yet", null, null);
                }
            }
        }
    }

    /**
     * Relays a bound-account change and its bind flag to the account page listener; nothing
     * happens when no page has set one.
     */
    public void notifyBoundAccountChanged(boolean bind, WABindResult result)
    {
        if (accountCallback != null)
        {
            accountCallback.onBoundAccountChanged(bind, result);
        }
    }

    /**
     * Sets the cancel flag first so stages that have not reached the server bind stop with
     * onCancel, then cancels a running bind task, whose cancelBinding also notifies the caller.
     * The field is cleared in every case.
     */
    public void cancelBind()
    {
        cancelled = true;
        if (bindTask != null && !bindTask.isCancelled())
        {
            bindTask.cancelBinding();
        }
        bindTask = null;
    }

    /**
     * Before initialization the caller gets 400. Otherwise the callback is wrapped in
     * TokenRefreshCallback, so a 4014 from the server triggers refreshToken and one re-query;
     * excludeGuest goes both to the task and into the wrapper for that re-query.
     */
    public void queryBoundAccounts(boolean excludeGuest, WACallback callback)
    {
        if (!mInitialized)
        {
            LogUtil.e(SdkConstants.logTag, "Sdk uninitialized!");
            if (null != callback)
            {
                callback.onError(400,
                        "Login sdk uninitialized", null, null);
            }
            return;
        }

        new QueryBoundAccountsTask(new TokenRefreshCallback(this, callback, excludeGuest))
                .execute(excludeGuest);
    }

    /**
     * Lists the user's bound accounts. It is an inner class because it reads the manager's
     * session, and RetryAfterRefreshCallback builds a new instance through accountManager.new for
     * the retry.
     */
    class QueryBoundAccountsTask extends AsyncTask<Boolean, Object, WAAccountResult>
    {
        private WACallback callback;

        public QueryBoundAccountsTask(WACallback callback)
        {
            this.callback = callback;
        }

        @Override
        protected WAAccountResult doInBackground(Boolean... params)
        {
            WAAccountResult result = new WAAccountResult();
            String userId = WASdkProperties.getInstance().getUserId();
            String token = mLoginSession.getToken();
            // Without a user id or session token the task returns -202 and sends no request.
            if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(token))
            {
                result.setCode(-202);
                result.setMessage("Not loginAccount yet");
                return result;
            }

            // With no argument, guest accounts are kept.
            boolean excludeGuest = false;
            if (null != params && params.length > 0)
            {
                excludeGuest = params[0];
            }
            StringBuilder sb = new StringBuilder();

            // Signature input for the list request: app id, app key, token, client id, SDK version
            // and user id, in this order.
            sb.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(token)
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(WASdkVersion.SDK_VER)
                    .append(userId);

            String sign = null;
            try
            {
                sign = WAUtil.getMD5Hex(sb.toString());
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            LogUtil.d(SdkConstants.logTag, "WAAccountManager--Query bound accounts/sign:" + sign);

            String url = WASdkProperties.getInstance().getSdkRequestBaseUrl()
                    + "/v4/bind_list.do";
            Map<String, Object> requestParams = new TreeMap<String, Object>();

            requestParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
            requestParams.put("clientId", WASdkProperties.getInstance().getClientId());
            requestParams.put("os", WASdkProperties.getInstance().getOS());
            requestParams.put("sdkVer", WASdkVersion.SDK_VER);
            requestParams.put("userId", userId);
            requestParams.put("ghwToken", token);
            requestParams.put("osign", sign);

            try
            {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest
                        (SdkConstants.logTag, url, requestParams);
                String content = httpResult.getResponseData();
                LogUtil.d(SdkConstants.logTag, "WAAccountManager--Query bound accounts/response data:" + content);

                // Accounts are only parsed on HTTP 200 with JSON code 200; an empty msg is
                // replaced by a default success text.
                if (200 == httpResult.getResponseCode())
                {
                    JSONObject jsonObj = new JSONObject(content);
                    int code = jsonObj.optInt("code");
                    String msg = jsonObj.optString("msg");
                    result.setCode(code);
                    if (200 == code)
                    {
                        if (!StringUtil.isEmpty(msg))
                        {
                            result.setMessage(msg);
                        }
                        else
                        {
                            result.setMessage("Get data success");
                        }
                        JSONArray dataList = jsonObj
                                .optJSONArray("data");
                        // Each data entry becomes a WAAccount, with missing fields read as empty
                        // strings through optString. With excludeGuest, entries whose platform is
                        // GUEST are skipped, including this device's guest.
                        if (dataList != null)
                        {
                            for (int i = 0; i < dataList.length(); i++)
                            {
                                WAAccount account = new WAAccount();
                                JSONObject dataJsonObj = dataList.getJSONObject(i);
                                String platform = dataJsonObj
                                        .optString("platform");
                                if (excludeGuest && !StringUtil.isEmpty(platform) && "GUEST".equals(platform))
                                {
                                    continue;
                                }
                                account.setPlatform(platform);
                                account.setPlatformUserId(dataJsonObj
                                        .optString("puserId"));
                                account.setMobile(dataJsonObj
                                        .optString("mobile"));
                                account.setEmail(dataJsonObj
                                        .optString("email"));

                                result.add(account);
                            }
                        }
                    }
                    else
                    {
                        result.setMessage(StringUtil.isEmpty(msg) ?
                                "Get data failed" : msg);
                    }
                }
                else
                {
                    JSONObject jsonObj = new JSONObject(content);
                    int code = jsonObj.optInt("code");
                    String msg = jsonObj.optString("msg");
                    result.setMessage("Query bound account error: " + code +
                            (StringUtil.isEmpty(msg) ? "" : "---" + msg));
                }
            }
            catch (IOException | JSONException e)
            {
                result.setCode(400);
                result.setMessage(e.toString());
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(WAAccountResult result)
        {
            super.onPostExecute(result);
            if (isCancelled())
            {
                return;
            }

            // Any non-200 code is passed on unchanged, so a 4014 reaches TokenRefreshCallback as
            // 4014 and can trigger the token refresh; success always reports code 200.
            if (result.getCode() != 200)
            {
                if (callback != null)
                {
                    callback.onError(result.getCode(), result.getMessage(), null, null);
                }
            }
            else
            {
                if (callback != null)
                {
                    callback.onSuccess(200,
                            result.getMessage(), result);
                }
            }
        }
    }

    /**
     * Unbind request in flight; set by executeUnbind and cleared in onPostExecute.
     */
    private UnbindAccountTask unbindTask;
    /**
     * Starts the server unbind without checking whether the account may be unbound;
     * UnbindAccountCallback performs that check first, and UnbindRetryCallback calls this again
     * after a token refresh.
     */
    final void executeUnbind(String platform, String platformUserId, WACallback callback)
    {
        unbindTask = new UnbindAccountTask(callback);
        unbindTask.execute(platform, platformUserId);
    }

    private class UnbindAccountTask extends AsyncTask<String, Object, WAResult>
    {
        private WACallback callback;

        public UnbindAccountTask(WACallback callback)
        {
            this.callback = callback;
        }

        @Override
        protected WAResult doInBackground(String... params)
        {
            WAResult result = new WAResult();
            // Fewer than two arguments give 400; executeUnbind always passes platform and platform
            // user id.
            if (null == params || params.length < 2)
            {
                result.setCode(400);
                result.setMessage("Parameters error");

                return result;
            }
            String userId = WASdkProperties.getInstance().getUserId();
            String token = mLoginSession.getToken();
            if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(token))
            {
                result.setCode(-202);
                result.setMessage("Not loginAccount yet");
                return result;
            }
            StringBuilder sb = new StringBuilder();
            String platform = params[0];
            String puserId = params[1];

            // The unbind signature puts the client id before the token, unlike the list and bind
            // signatures, so the three signature builders are not interchangeable.
            sb.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(token)
                    .append(platform)
                    .append(puserId)
                    .append(WASdkVersion.SDK_VER)
                    .append(userId);

            String sign = null;
            try
            {
                sign = WAUtil.getMD5Hex(sb.toString());
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            LogUtil.d(SdkConstants.logTag, "WAAccountManager--Unbind account/sign:" + sign);

            String url = WASdkProperties.getInstance().getSdkRequestBaseUrl()
                    + "/v3/disbind.do";
            Map<String, Object> requestParams = new TreeMap<String, Object>();

            requestParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
            requestParams.put("clientId", WASdkProperties.getInstance().getClientId());
            requestParams.put("os", WASdkProperties.getInstance().getOS());
            requestParams.put("sdkVer", WASdkVersion.SDK_VER);
            requestParams.put("userId", userId);
            requestParams.put("ghwToken", token);
            requestParams.put("platform", platform);
            requestParams.put("pUserId", puserId);
            requestParams.put("osign", sign);

            try
            {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest
                        (SdkConstants.logTag, url, requestParams);
                String content = httpResult.getResponseData();
                LogUtil.d(SdkConstants.logTag, "WAAccountManager--Unbind account/response data:"
                        + content);

                // Success requires HTTP 200 and JSON code 200. On other HTTP statuses only the
                // message is built, from the JSON code and an optional msg after three dashes;
                // code 500 with msg x gives "Unbind account error: 500---x".
                if (200 == httpResult.getResponseCode())
                {
                    JSONObject jsonObj = new JSONObject(content);
                    int code = jsonObj.optInt("code");
                    String msg = jsonObj.optString("msg");
                    result.setCode(code);
                    if (200 == code)
                    {
                        if (!StringUtil.isEmpty(msg))
                        {
                            result.setMessage(msg);
                        }
                        else
                        {
                            result.setMessage("Unbind account success");
                        }
                    }
                    else
                    {
                        if (!StringUtil.isEmpty(msg))
                        {
                            result.setMessage(msg);
                        }
                        else
                        {
                            result.setMessage("Unbind account failed");
                        }
                    }
                }
                else
                {
                    JSONObject jsonObj = new JSONObject(content);
                    int code = jsonObj.optInt("code");
                    String msg = jsonObj.optString("msg");
                    result.setMessage("Unbind account error: " + code +
                            (StringUtil.isEmpty(msg) ? "" : "---" + msg));
                }
            }
            catch (IOException | JSONException e)
            {
                result.setCode(400);
                result.setMessage(e.toString());
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(WAResult result)
        {
            super.onPostExecute(result);
            if (isCancelled())
            {
                return;
            }

            // 200 reports success with the result; 4049 reports an error that still carries the
            // result object. Every other code, 4014 included, goes to onError with its own code
            // and no data, where UnbindForwardCallback can refresh the token.
            switch (result.getCode())
            {
                case 200:
                {
                    if (callback != null)
                    {
                        callback.onSuccess(200,
                                result.getMessage(), result);
                    }
                    break;
                }

                case 4049:
                {
                    if (callback != null)
                    {
                        callback.onError(result.getCode(), result.getMessage(), result, null);
                    }
                    break;
                }
                default:
                {
                    if (callback != null)
                    {
                        callback.onError(result.getCode(), result.getMessage(), null, null);
                    }
                    break;
                }
            }

            unbindTask = null;
        }
    }

    /**
     * Public unbind entry point. It checks initialization, refuses WINGA and GUEST accounts with
     * 400, then queries all bound accounts so UnbindAccountCallback can decide whether this one
     * may be removed.
     */
    public void unbindAccount(String platform, String platformUserId, WACallback callback)
    {
        if (!mInitialized)
        {
            LogUtil.e(SdkConstants.logTag, "Sdk uninitialized!");
            if (null != callback)
            {
                callback.onError(400,
                        "Sdk uninitialized", null, null);
            }
            return;
        }

        if ("WINGA".equals(platform)
                || "GUEST".equals(platform))
        {
            if (null != callback)
            {
                callback.onError(400,
                        "The account platform WINGA is not allowed", null, null);
            }
            return;
        }
        // The block flag is reset before the asynchronous query; if it is true when the query
        // returns, UnbindAccountCallback reports onCancel instead of unbinding.
        unbindBlocked = false;
        // Query all bound account first to check if current account can be unbound
        queryBoundAccounts(false, new UnbindAccountCallback(this, callback, platform, platformUserId));
    }

    /**
     * Requests a new account from the server and, on success, stores it as the current login with
     * platform GUEST.
     */
    private class CreateAccountTask extends AsyncTask<String, Object, WALoginResult>
    {
        private WACallback callback;

        public CreateAccountTask(WACallback callback)
        {
            this.callback = callback;
        }

        @Override
        protected WALoginResult doInBackground(String... params)
        {
            WALoginResult result = new WALoginResult();
            StringBuilder sb = new StringBuilder();

            String userId = WASdkProperties.getInstance().getUserId();
            String token = mLoginSession.getToken();

            // Token and user id join the signature only when both are present, the same condition
            // that adds userId and ghwToken to the parameters; with no login the signature covers
            // app id, app key, SDK version and client id only.
            sb.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getClientId());
            if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(token))
            {
                sb.append(token).append(userId);
            }

            String sign = null;
            try
            {
                sign = WAUtil.getMD5Hex(sb.toString());
            }
            catch (NoSuchAlgorithmException e)
            {
                LogUtil.e(SdkConstants.logTag, "WAAccountManager--Create account/Get sign string" +
                        " failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(SdkConstants.logTag, "WAAccountManager--Create account/sign:" + sign);

            String url = WASdkProperties.getInstance().getSdkRequestBaseUrl()
                    + "/v2/new_account.do";
            Map<String, Object> requestParams = new TreeMap<String, Object>();

            requestParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
            requestParams.put("clientId", WASdkProperties.getInstance().getClientId());
            requestParams.put("os", WASdkProperties.getInstance().getOS());
            requestParams.put("sdkVer", WASdkVersion.SDK_VER);
            if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(token))
            {
                requestParams.put("userId", userId);
                requestParams.put("ghwToken", token);
            }
            requestParams.put("osign", sign);

            try
            {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest
                        (SdkConstants.logTag, url, requestParams);
                String content = httpResult.getResponseData();
                LogUtil.d(SdkConstants.logTag, "WAAccountManager--Create account/response data:" + content);

                if (200 == httpResult.getResponseCode())
                {
                    JSONObject jsonObj = new JSONObject(content);
                    int code = jsonObj.optInt("code");
                    result.setCode(code);
                    String msg = jsonObj.optString("msg");
                    if (200 == code)
                    {
                        if (msg != null)
                        {
                            result.setMessage(msg);
                        }
                        else
                        {
                            result.setMessage("Get data success");
                        }
                        // The new user id and token fill both the SDK and the platform fields of
                        // the result, and the platform is set to GUEST before onPostExecute saves
                        // it.
                        String newUserId = jsonObj.optString("userId");
                        String newToken = jsonObj.optString("token");

                        result.setUserId(newUserId);
                        result.setToken(newToken);
                        result.setPlatformUserId(newUserId);
                        result.setPlatformToken(newToken);
                        result.setPlatform("GUEST");
                    }
                    else
                    {
                        // Any JSON code other than 200 is reported as 400.
                        result.setCode(400);
                        result.setMessage(msg != null ? msg :
                                "Http request error");
                    }
                }
                else
                {
                    JSONObject jsonObj = new JSONObject(content);
                    int code = jsonObj.optInt("code");
                    String msg = jsonObj.optString("msg");
                    result.setCode(400);
                    result.setMessage(msg != null ? msg :
                            "http request error: " + code + "--" + msg);
                }
            }
            catch (Exception e)
            {
                // Every exception, not only network and parse errors, becomes a 400 result with
                // its text.
                result.setCode(400);
                result.setMessage(e.toString());

                LogUtil.e(SdkConstants.logTag, "WAAccountManager--Create account/error: " +
                        LogUtil.getStackTrace(e));
            }
            return result;
        }

        @Override
        protected void onPostExecute(WALoginResult result)
        {
            super.onPostExecute(result);
            if (isCancelled())
            {
                return;
            }

            switch (result.getCode())
            {
                case 200:
                {
                    // On success the login data is saved and the SDK user id updated before the
                    // callback runs, so the callback already sees the new user; every failure
                    // reaches the caller as 400.
                    mLoginSession.saveLoginData(result);
                    WASdkProperties.getInstance().setUserId(result.getUserId());
                    if (callback != null)
                        callback.onSuccess(200,
                                result.getMessage(), result);
                    break;
                }
                case 400:
                {
                    if (callback != null)
                    {
                        callback.onError(400,
                                result.getMessage(), null, null);
                    }
                    break;
                }
                default:
                {
                    if (callback != null)
                    {
                        callback.onError(400,
                                result.getMessage(), null, null);
                    }
                    break;
                }
            }
        }
    }

    public void createAccount(WACallback callback)
    {
        // Starts CreateAccountTask with no arguments; the result arrives on the callback from
        // onPostExecute.
        new CreateAccountTask(callback).execute();
    }

    /**
     * Maps one batch of platform users to SDK user ids with a blocking HTTP post on the calling
     * thread. Returns null for a null or empty list; otherwise returns every input user, with ghw
     * user id set for each puserId the server returns. Users are keyed by id, so duplicate ids
     * collapse to the last one, and the returned order follows the HashMap, not the input.
     */
    private List fetchWaUserList(String platformToken, List<WAUser> list)
            throws IOException, JSONException
    {
        if (null == list || list.isEmpty())
        {
            return null;
        }

        List waUsers = new ArrayList();
        String sign = null;

        StringBuilder puserSb = new StringBuilder();
        Map<String, WAUser> thirdUsers = new HashMap<String, WAUser>();

        for (WAUser user : list)
        {
            thirdUsers.put(user.getId(), user);
            puserSb.append(user.getId()).append(",");
        }
        // Drops the trailing comma: for ids a and b the builder holds "a,b," and becomes "a,b".
        puserSb.deleteCharAt(puserSb.lastIndexOf(","));

        String puserIds = puserSb.toString();

        StringBuilder signSb = new StringBuilder();
        // The first argument, which fetchWaUsers passes as its platform, is signed after the SDK
        // version and also sent as the platform parameter, followed by the joined ids.
        signSb.append(WASdkProperties.getInstance().getSdkAppId())
                .append(WASdkProperties.getInstance().getSdkAppKey())
                .append(WASdkProperties.getInstance().getUserId())
                .append(WASdkProperties.getInstance().getClientId())
                .append(WASdkVersion.SDK_VER)
                .append(platformToken)
                .append(puserIds);

        try
        {
            sign = WAUtil.getMD5Hex(signSb.toString());
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        LogUtil.d(SdkConstants.logTag, "WAAccountManager--Query WA user id/sign:" + sign);

        String url = WASdkProperties.getInstance().getSdkRequestBaseUrl()
                + "/v2/user_list.do";
        Map<String, Object> requestParams = new TreeMap<String, Object>();
        requestParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
        requestParams.put("clientId", WASdkProperties.getInstance().getClientId());
        requestParams.put("os", WASdkProperties.getInstance().getOS());
        requestParams.put("sdkVer", WASdkVersion.SDK_VER);
        requestParams.put("userId", WASdkProperties.getInstance().getUserId());
        requestParams.put("platform", platformToken);
        requestParams.put("puserIds", puserIds);
        requestParams.put("osign", sign);

        HttpResult<String> httpResult = HttpRequest.httpPostRequest
                (SdkConstants.logTag, url, requestParams);
        String content = httpResult.getResponseData();
        LogUtil.d(SdkConstants.logTag, "WAAccountManager--Query WA user id/response data:" + content);

        // Users are only updated on HTTP 200 with JSON code 200; otherwise they come back without
        // SDK user ids.
        if (200 == httpResult.getResponseCode())
        {
            JSONObject jsonObj = new JSONObject(content);
            int code = jsonObj.optInt("code");

            if (200 == code)
            {
                JSONArray dataList = jsonObj
                        .optJSONArray("data");
                if (dataList != null)
                {
                    for (int i = 0; i < dataList.length(); i++)
                    {
                        JSONObject dataJsonObj = dataList.getJSONObject(i);
                        if (dataJsonObj != null)
                        {
                            String puserId = dataJsonObj
                                    .optString("puserId");
                            String userId = dataJsonObj
                                    .optString("userId");
                            thirdUsers.get(puserId).setGhwUserId(userId);
                        }
                    }
                }
            }
        }

        waUsers.addAll(thirdUsers.values());

        return waUsers;
    }

    /**
     * Splits the list into batches of at most 100 by recursing on the tail. With 250 users, the
     * first call keeps users 0 to 99 and recurses on 150, which keeps 100 to 199 and recurses on
     * the last 50. Later batches are added first, so results come back as the 200s, then the 100s,
     * then the first 100. Batches are subList views of the given list.
     */
    public List fetchWaUsers(String platform, List<WAUser> thirdUsers)
    {
        List waUsers = new ArrayList();
        // A null or empty list yields an empty list, never null.
        if (thirdUsers == null || thirdUsers.isEmpty())
        {
            return waUsers;
        }

        // Query in batches of 100 users
        List<WAUser> remainderUsers;
        if (thirdUsers.size() > 100)
        {
            remainderUsers = thirdUsers.subList(100, thirdUsers.size());
            thirdUsers = thirdUsers.subList(0, 100);
            waUsers.addAll(fetchWaUsers(platform, remainderUsers));
        }

        // A failing batch is returned as given, without SDK user ids, so one failure does not drop
        // the other batches.
        try
        {
            waUsers.addAll(fetchWaUserList(platform, thirdUsers));
        }
        catch (Exception e)
        {
            waUsers.addAll(thirdUsers);
        }

        return waUsers;
    }

    /**
     * Loads the platform's user component through WAComponentFactory and starts its login with the
     * callback; a platform without a component gives -102.
     */
    private void loginWithPlatform(Activity activity, String platform, final WACallback callback)
    {
        WAIUser userImpl = (WAIUser) WAComponentFactory.createComponent(platform,
                "USR");
        String extInfo = null;
        if (null == userImpl)
        {
            if (null != callback)
            {
                callback.onError(-102,
                        "Login api not supported for " + platform
                                + " platform : load api failed", null, null);
            }
            return;
        }

        // Multi-platform modules get a wrapped platform extra; Ghgl platforms and GOOGLE also get
        // switchLogin true wrapped into that extra. performPreResumeActivities is always true
        // here.
        if (WASdkProperties.getInstance().isMultiPlatformModule(platform))
        {
            extInfo = WAUtil.extraWrapper(platform);
        }
        boolean performPreResumeActivities = true;
        if (WASdkProperties.getInstance().isGhglPlatform(platform)
                || "GOOGLE".equals(platform))
        {
            extInfo = WAUtil.getJsonWrapExtra("switchLogin", true, extInfo);
        }

        userImpl.login(activity, performPreResumeActivities, callback, extInfo);
    }

    /**
     * Shows BindDialog and relays its success and cancel to the bind callback.
     */
    public void showBindDialog(Activity activity, String platform, String extra,
                               final WABindCallback bindCallback)
    {
        BindDialog dialog = new BindDialog(activity);
        dialog.setBindListener(new BindDialog.BindDialogListener()
        {
            @Override
            public void onBindSuccess(int statusCode, String statusMsg, WABindResult result)
            {
                if (bindCallback != null)
                {
                    bindCallback.onSuccess(statusCode, statusMsg, result);
                }
            }

            @Override
            public void onCancel()
            {
                if (bindCallback != null)
                {
                    bindCallback.onCancel();
                }
            }
        });
        dialog.show();
    }

    /**
     * Resets the cancel flag, tells the caller which platform login starts, then logs in on that
     * platform with a BindAccountCallback that carries the previous identity on to executeBind.
     */
    private void loginAndBind(Activity activity, final String platform, final String userId,
                              final String preUserId, final String prePlatform,
                              final String extra, final WABindCallback callback)
    {
        this.cancelled = false;
        if (callback != null)
        {
            callback.onLoginAccount(platform);
        }

        resetContextIfNeeded(activity);
        loginWithPlatform(activity, platform, new BindAccountCallback
                (this, callback, platform, userId, preUserId, prePlatform, extra));
    }

    final void executeBind(String userId, String preUserId, String prePlatform, String platform, String accessToken,
                            String platformUserId, String extra, WABindCallback callback)
    {
        // Returns with onCancel if cancelBind ran during the login; otherwise the caller is told
        // the bind request is starting.
        if (cancelled)
        {
            if (callback != null)
            {
                callback.onCancel();
            }
            return;
        }
        else if (callback != null)
        {
            callback.onBindingAccount(accessToken, platform);
        }

        String extInfo = "";
        // GOOGLE binds send ext info {"googleNewAuth":"Y"}; other platforms send an empty ext
        // info.
        if ("GOOGLE".equals(platform))
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.putOpt("googleNewAuth",
                        "Y");
                extInfo = jsonObject.toString();
            }
            catch (JSONException e)
            {
                LogUtil.e(SdkConstants.logTag, LogUtil.getStackTrace(e));
            }
        }

        // Bind after platform login
        bindTask = new BindAccountTask(callback);
        int count = 0;
        // The array order must match the indexes read in BindAccountTask.doInBackground; a null
        // token, platform user id or extra is sent as an empty string. bindTask is assigned before
        // execute so cancelBind can reach the running task.
        String[] args = new String[8];
        args[count++] = userId;
        args[count++] = preUserId;
        args[count++] = prePlatform;
        args[count++] = platform;
        args[count++] = (accessToken == null) ? "" : accessToken;
        args[count++] = (platformUserId == null) ? "" : platformUserId;
        args[count++] = extInfo != null ? extInfo : "";
        args[count++] = (extra == null) ? "" : extra;
        bindTask.execute(args);
    }

    /**
     * Registers the activity-result handler for the given request code with the shared
     * WACallbackManager.
     */
    private void registerActivityCallback(int requestCode, WACallbackManagerImpl.Callback callback)
    {
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, callback);
    }
}
