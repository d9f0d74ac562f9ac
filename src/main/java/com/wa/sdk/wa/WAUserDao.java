/*
 * Builds and signs the account API requests, runs each one as a UserApiTask that posts to the SDK
 * base URL, and returns the task as an AsyncTask. Each request method fills a LinkedHashMap in a
 * fixed order. It then adds the app identity fields and an MD5 osign, through signParamsExcluding,
 * buildSignedParams or an inline string. The task turns the HTTP status and the JSON code into a
 * WAResult in the background, then hands it to the caller's WACallback on the main thread. A 4084
 * from fast sign-in or sign-in goes through AccountDeletionManager before the callback sees it,
 * and a 4084 from password update counts as success.
 */
package com.wa.sdk.wa;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackWrapper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.user.UserLoginManager;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WAUserDao extends UserLoginManager{
    /**
     * The single shared instance, created lazily; UserApiTask and LoginRetryCallback reach the DAO
     * through getInstance.
     */
    private static WAUserDao instance;

    private WAUserDao() {

    }

    /**
     * The first call creates the instance under a lock on the class, so threads that race here
     * still get the same object.
     */
    public static WAUserDao getInstance() {
        synchronized (WAUserDao.class) {
            if (instance == null) {
                instance = new WAUserDao();
            }
        }
        return instance;
    }

    /**
     * With signParams the osign is MD5 of appId, appKey, sdkVer and clientId, followed by the
     * values in insertion order: mobile, sendType, android, android. Reordering these puts changes
     * the signature.
     */
    public AsyncTask sendMobileValidateCode(String mobile, int sendType, WACallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("sendType", sendType);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        UserApiTask task = new UserApiTask("/v4/send_validate_code.do", signParams((LinkedHashMap) params), callback);
        task.execute();
        return task;
    }

    /**
     * Same request as sendMobileValidateCode with email in place of mobile, so the signed values
     * begin with the address.
     */
    public AsyncTask sendEmailValidateCode(String email, int sendType, WACallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("email", email);
        params.put("sendType", sendType);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        UserApiTask task = new UserApiTask("/v4/send_validate_code.do", signParams((LinkedHashMap) params), callback);
        task.execute();
        return task;
    }

    /**
     * The password is sent only as its MD5 hex; if MD5 is unavailable the password key is absent
     * and the error is only logged. bindGuest maps to bindType 2, otherwise 1.
     */
    public AsyncTask signUpByEmail(String email, String pwd, String code, String graphCode, String extra, boolean bindGuest, WACallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        try {
            params.put("password", WAUtil.getMD5Hex(pwd));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.logTag, "WASdkCNUser--" + LogUtil.getStackTrace(e));
        }
        params.put("validateCode", code);
        params.put("bindType", bindGuest ? 2 : 1);
        params.put("signUpType", "2");
        params.put("email", email);
        // graphCode is added only when non-empty, so an absent captcha adds nothing to the sent
        // map or to the signature.
        if (!TextUtils.isEmpty(graphCode)) {
            params.put("graphCode", graphCode);
        }
        params.put("extra",extra);
        // extra is still sent, because signParamsExcluding copies every key into the request
        // before skipping the excluded ones while signing.
        List<String> excludeKeys = new ArrayList<>();
        excludeKeys.add("extra");
        UserApiTask task = new UserApiTask("/v6/sign_up.do", signParamsExcluding((LinkedHashMap) params, excludeKeys), callback);
        task.execute();
        return task;
    }

    /**
     * @param userName 手机号码/邮箱/用户名
     */
    public AsyncTask signIn(String userName, String pwd, String code,String graphCode, String extra,boolean bindGuest, WACallback callback) {
        // password, validateCode and graphCode are each added only when non-empty, so a code-only
        // sign-in signs fewer values. A 4084 reply here goes through handleDeletedAccount.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("userName", userName);
        try {
            if (!TextUtils.isEmpty(pwd)) {
                params.put("password", WAUtil.getMD5Hex(pwd));
            }

        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.logTag, "sign_in.do --" + LogUtil.getStackTrace(e));
        }
        if (!TextUtils.isEmpty(code)) {
            params.put("validateCode", code);
        }

        if (!TextUtils.isEmpty(graphCode)){
            params.put("graphCode",graphCode);
        }

        params.put("bindType", bindGuest ? 2 : 1);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        params.put("extra",extra);
        List<String> excludeKeys = new ArrayList<>();
        excludeKeys.add("extra");
        UserApiTask task = new UserApiTask("/v9/sign_in.do", signParamsExcluding((LinkedHashMap) params, excludeKeys), callback);
        task.execute();
        return task;
    }

    public AsyncTask updatePassword(String userName, String mobile, String email, String password, String validateCode, int optType,boolean autoLogin, WACallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        // Null or empty userName, mobile and email are sent as empty strings, so each keeps its
        // place among the signed values.
        params.put("userName", StringUtil.isEmpty(userName) ? "" : userName);
        params.put("mobile", StringUtil.isEmpty(mobile) ? "" : mobile);
        params.put("email", StringUtil.isEmpty(email) ? "" : email);
        try {
            params.put("password", WAUtil.getMD5Hex(password));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.logTag, "WASdkCNUser--" + LogUtil.getStackTrace(e));
        }
        params.put("validateCode", validateCode);
        params.put("optType", optType);
        // autoLogin maps to bindType 2, otherwise 1; a 4084 reply from update_pwd is turned into
        // success in handleDeletedAccount.
        params.put("bindType", autoLogin ? 2 : 1);
        UserApiTask task = new UserApiTask("/v7/update_pwd.do", signParams((LinkedHashMap) params), callback);
        task.execute();
        return task;
    }

    public AsyncTask sendValidateCode(String mobile, String email, String validateCode,String graphCode, int sendType, WACallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        String sdkVer = WASdkVersion.SDK_VER;
        String clientId = WASdkProperties.getInstance().getClientId();
        String appId = WASdkProperties.getInstance().getSdkAppId();
        String appKey = WASdkProperties.getInstance().getSdkAppKey();

        // An empty or null mobile means the email is used, both as the sent key and in the
        // signature.
        boolean isMobile = TextUtils.isEmpty(mobile) ? false : true;
        params.put(isMobile ? "mobile" : "email", isMobile ? mobile : email);
        params.put("validateCode", validateCode);
        params.put("sendType", sendType);
        if (!TextUtils.isEmpty(graphCode)) {
            params.put("graphCode", graphCode);
        }
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        params.put("sdkVer", sdkVer);
        params.put("os", WASdkProperties.getInstance().getOS());
        params.put("clientId", clientId);
        params.put("appId", appId);
        // Signed order is appId, appKey, sdkVer, the two platform strings, clientId, the contact,
        // validateCode, sendType, graphCode. Any change to this order changes the osign sent.
        StringBuilder encryption = new StringBuilder();
        encryption.append(appId);
        encryption.append(appKey);
        encryption.append(sdkVer);
        encryption.append("androidandroid");
        encryption.append(clientId);
        encryption.append(isMobile ? mobile : email);
        encryption.append(validateCode);
        encryption.append(sendType);
        encryption.append(graphCode);

        try {
            params.put("osign", WAUtil.getMD5Hex(encryption.toString()));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.logTag, "WAUserDao--" + LogUtil.getStackTrace(e));
        }
        // A LinkedHashMap is a HashMap, so the cast holds; this map is sent as built, without
        // signParams.
        UserApiTask task = new UserApiTask("/v4/validate_code.do", (HashMap<String, Object>) params, callback);
        task.execute();
        return task;
    }

    /**
     * 构建签名参数列表
     * @param params 业务参数
     * @param skipOSignMD5Keys 跳过生成OSign时参与签名的字段
     * @return 签名参数列表
     */
    private HashMap buildSignedParams(LinkedHashMap params, List skipOSignMD5Keys){
        // Unlike signParamsExcluding, the signed prefix also covers sdkType, os and both platform
        // values. It reads them back from signHashMap after putAll, so a business key with the
        // same name, for example os, replaces both the sent value and the signed one.
        String sdkVer = WASdkVersion.SDK_VER;
        String clientId = WASdkProperties.getInstance().getClientId();
        String appId = WASdkProperties.getInstance().getSdkAppId();
        String appKey = WASdkProperties.getInstance().getSdkAppKey();
        HashMap signHashMap = new HashMap();
        signHashMap.put("sdkVer",sdkVer);
        signHashMap.put("sdkType","android");
        signHashMap.put("os",WASdkProperties.getInstance().getOS());
        //WA Android SDK 固定传 android
        signHashMap.put("runPlatform", "android");
        //WA Android SDK 固定传 android
        signHashMap.put("gamePlatform", "android");
        signHashMap.put("clientId",clientId);
        signHashMap.put("appId",appId);
        if (params != null){
            signHashMap.putAll(params);
        }
        //OSign 值(用来给服务端做验证)
        StringBuilder oSignSb = new StringBuilder();
        oSignSb.append(signHashMap.get("appId"));
        oSignSb.append(appKey);
        oSignSb.append(signHashMap.get("sdkVer"));
        oSignSb.append(signHashMap.get("sdkType"));
        oSignSb.append(signHashMap.get("os"));
        oSignSb.append(signHashMap.get("runPlatform"));
        oSignSb.append(signHashMap.get("gamePlatform"));
        oSignSb.append(signHashMap.get("clientId"));

        //将业务参数也加入到签名中
        if (params != null) {
            // Business values follow in params insertion order; skipped keys are still sent but
            // not signed. Example: params {a=1, b=2} with skip list [b] make the signed string end
            // in the clientId value then 1.
            for (Object entryObj : params.entrySet()) {
                Map.Entry entry = (Map.Entry) entryObj;
                if (skipOSignMD5Keys != null && !skipOSignMD5Keys.isEmpty()) {
                    String key = (String) entry.getKey();
                    if (skipOSignMD5Keys.contains(key)) {
                        LogUtil.d("WA_INTERFACE_5.3.0", "忽略Osign:" + key);
                        continue;
                    }
                }
                oSignSb.append(entry.getValue());
            }
        }

        try {
            // If MD5 is unavailable the map is returned without an osign key and the error is only
            // logged.
            signHashMap.put("osign",WAUtil.getMD5Hex(oSignSb.toString()));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.logTag, "WAUserDao--" + LogUtil.getStackTrace(e));
        }
        return signHashMap;

    }

    /**
     * 绑定游戏账号
     */
    public AsyncTask bindWaAccount(String userName, String mobile, String email, String password, String code, int sendType, boolean autoLogin, WACallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        // Fields become empty strings first because each is both sent and appended to the
        // signature, where StringBuilder would write a null as the text null.
        userName = StringUtil.isEmpty(userName) ? "" : userName;
        mobile = StringUtil.isEmpty(mobile) ? "" : mobile;
        email = StringUtil.isEmpty(email) ? "" : email;
        params.put("userName", userName);
        params.put("mobile", mobile);
        params.put("email", email);
        String facebookToken = mLoginSession.getToken();
        // The session token is sent as ghwToken only when sendType is 5; for any other value it is
        // blanked, so its signature slot stays empty.
        if (sendType == 5) {
            params.put("ghwToken", facebookToken);
        } else {
            facebookToken = "";
        }
        // passwordMd5 stays empty when no password is given, which keeps its slot in the signature
        // present but empty.
        String passwordMd5 = "";
        if (!StringUtil.isEmpty(password)) {
            try {
                passwordMd5 = WAUtil.getMD5Hex(password);
                params.put("password", passwordMd5);
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.logTag, "WAUserDao--" + LogUtil.getStackTrace(e));
            }
        }
        params.put("sendType", sendType);
        int bindType = autoLogin ? 2 : 1;
        params.put("bindType", bindType);
        params.put("validateCode", code);
        String userId = WASdkProperties.getInstance().getUserId();
        params.put("userId", userId);
        String platform = getInstance().getLoginSession().getLoginPlatform();
        params.put("platform", platform);

        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");

        String sdkVer = WASdkVersion.SDK_VER;
        String clientId = WASdkProperties.getInstance().getClientId();
        String appId = WASdkProperties.getInstance().getSdkAppId();
        String appKey = WASdkProperties.getInstance().getSdkAppKey();
        params.put("sdkVer", sdkVer);
        params.put("os", WASdkProperties.getInstance().getOS());
        params.put("clientId", clientId);
        params.put("appId", appId);

        // Signed order: appId, appKey, sdkVer, clientId, the platform strings, userName, mobile,
        // email, password hash, sendType, bindType, code, token, userId, platform. clientId comes
        // before the platform strings here, the reverse of sendValidateCode.
        StringBuilder encryption = new StringBuilder();
        encryption.append(appId);
        encryption.append(appKey);
        encryption.append(sdkVer);
        encryption.append(clientId);
        encryption.append("androidandroid");
        encryption.append(userName);
        encryption.append(mobile);
        encryption.append(email);
        encryption.append(passwordMd5);
        encryption.append(sendType);
        encryption.append(bindType);
        encryption.append(code);
        encryption.append(facebookToken);
        encryption.append(userId);
        encryption.append(platform);
        try {
            String osign = WAUtil.getMD5Hex(encryption.toString());
            LogUtil.v(SdkConstants.logTag, "bindWAAccount: osign:" + osign);
            params.put("osign", osign);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.logTag, "bind account--" + LogUtil.getStackTrace(e));
        }

        // 重试时使用规范化后的账号字段和原始密码
        String retryUserName = userName;
        // These copies exist because userName, mobile and email were reassigned above, and a
        // lambda may capture only effectively final locals. The retry passes the raw password, so
        // it is hashed and signed again.
        String retryMobile = mobile;
        String retryEmail = email;
        UserApiTask task = new UserApiTask("/v8/bind_wa_account.do", (HashMap<String, Object>) params, new WACallbackWrapper(callback) {

            @Override
            public void onError(int errorCode, String msg, Object dataObj, Throwable error) {
                WAResult data = (WAResult) dataObj;
                UserLoginManager manager = WASdkLogin.getInstance();
                // refreshToken gets the caller's callback and a retry action. A true return ends
                // handling here; on false the error goes to WACallbackWrapper's own onError.
                if (manager.refreshToken(errorCode, callback, () -> bindWaAccount(retryUserName, retryMobile,
                        retryEmail, password, code, sendType, autoLogin, callback))) {
                    return;
                }
                super.onError(errorCode, msg, data, error);
            }
        });
        task.execute();
        return task;
    }

    public AsyncTask fastSignIn(String ghwToken, WACallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("ghwToken", ghwToken);
        // A token-only sign-in; its 4084 reply takes the account-deletion path in
        // handleDeletedAccount.
        UserApiTask task = new UserApiTask("/v6/fast_sign_in.do", signParams((LinkedHashMap) params), callback);
        task.execute();
        return task;
    }

    public AsyncTask reportAdTrack(String agencyId, String campaignId, String adsetId, String siteId, String adAppId, String appLinkUrl, String extInfo,  WACallback callback) {
        String formatExtInfo = "";
        // A non-empty extInfo "x" is sent as {"extra":"x"}; if wrapping fails, or extInfo is
        // empty, extInfo is sent as an empty string.
        if(!TextUtils.isEmpty(extInfo)){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("extra",extInfo);
                formatExtInfo = jsonObject.toString();
            }catch (Exception e){
                LogUtil.e(SdkConstants.logTag, "Json wrap extra error:" + e);
            }
        }
        LinkedHashMap params = new LinkedHashMap();
        WALoginSession loginData = WASdkLogin.getInstance().getLoginSession();
        params.put("ghwToken",loginData.getToken());
        params.put("userId",loginData.getUserId());
        params.put("adType","3");
        params.put("targetAppId",adAppId);
        params.put("channelId",agencyId);
        // Optional fields are sent as empty strings rather than left out, so each still adds to
        // the osign built by buildSignedParams with nothing skipped.
        params.put("campaignId",TextUtils.isEmpty(campaignId) ? "" :campaignId);
        params.put("adsetId",TextUtils.isEmpty(adsetId) ? "" :adsetId);
        params.put("siteId",TextUtils.isEmpty(siteId) ? "" :siteId);
        params.put("sdkAdId",TextUtils.isEmpty(appLinkUrl) ? "" :appLinkUrl);
        params.put("extInfo",TextUtils.isEmpty(formatExtInfo) ? "" :formatExtInfo);
        UserApiTask task = new UserApiTask("/v3/ad_track.do", buildSignedParams((LinkedHashMap)params,null), callback);
        task.execute();
        return task;
    }

    /**
     * parse login result
     */
    public WALoginResult parseLoginResult(String platform, String loginResult) {
        try {
            JSONObject data = new JSONObject(loginResult);
            WALoginResult result = new WALoginResult();

            // Missing code, userId or token become 0 or an empty string through the opt getters.
            result.setCode(data.optInt("code"));
            result.setMessage(data.optString("msg"));
            result.setPlatform(platform);
            result.setUserId(data.optString("userId"));
            result.setToken(data.optString("token"));
            // Only the value 1 counts as true, so isBindMobile 2 gives false; the optional fields
            // below stay unset when their keys are absent.
            result.setBindMobile(1 == data.optInt("isBindMobile", 0) ? true : false);
            result.setFirstLogin(1 == data.optInt("isFirstLogin", 0) ? true : false);
            if (data.has("userRealNameStatus")) {
                result.setUserRealNameStatus(data.optInt("userRealNameStatus"));
            }
            if (data.has("age")) {
                result.setAge(data.optInt("age"));
            }
            if (data.has("gameAddiction")) {
                result.setGameAddiction(data.optInt("gameAddiction"));
            }
            if (data.has("isBindAccount")) {
                result.setIsBindAccount(data.optInt("isBindAccount"));
            }

            if (data.has("userFlag")) {
                result.setUserFlag(data.optInt("userFlag") + "");
                // isBindUser is read only when userFlag is present, and optBoolean gives false if
                // the key is missing.
                result.setBindUser(data.optBoolean("isBindUser"));
            }

            // The session and userId are stored before doAfterLoginSuccess is called. On a JSON
            // error none of this happens and null is returned.
            mLoginSession.saveLoginData(result);
            WASdkProperties.getInstance().setUserId(result.getUserId());
            doAfterLoginSuccess("WINGA", result.getUserId(), result.getMessage(), result);
            return result;
        } catch (JSONException e) {
            LogUtil.e(SdkConstants.logTag, LogUtil.getStackTrace(e));
            return null;
        }
    }

    private HashMap signParams(LinkedHashMap params) {
        // Signs every business key.
        return signParamsExcluding(params, null);
    }

    /**
     * 参数签名
     * @param params 业务参数
     * @param excludeKeys 不参与签名的字段
     * @return 签名后的参数
     */
    private HashMap signParamsExcluding(LinkedHashMap params, List excludeKeys) {
        String sdkVer = WASdkVersion.SDK_VER;
        String clientId = WASdkProperties.getInstance().getClientId();
        String appId = WASdkProperties.getInstance().getSdkAppId();
        String appKey = WASdkProperties.getInstance().getSdkAppKey();
        // The sent map is params plus sdkVer, os, clientId and appId, which overwrite business
        // keys of the same name. os is sent but not signed.
        HashMap reqMap = new HashMap();
        if (params != null) {
            reqMap.putAll(params);
        }
        reqMap.put("sdkVer", sdkVer);
        reqMap.put("os", WASdkProperties.getInstance().getOS());
        reqMap.put("clientId", clientId);
        reqMap.put("appId", appId);

        StringBuilder oSignSB = new StringBuilder();
        oSignSB.append(appId);
        oSignSB.append(appKey);
        oSignSB.append(sdkVer);
        oSignSB.append(clientId);

        if (params != null) {
            // Example for signIn with userName u, no password, code 123 and bindGuest false: the
            // signed values are u, 123, 1, android, android, and extra is skipped.
            for (Object entryObj : params.entrySet()) {
                Map.Entry entry = (Map.Entry) entryObj;
                if (excludeKeys != null && !excludeKeys.isEmpty()) {
                    String key = (String) entry.getKey();
                    if (excludeKeys.contains(key)) {
                        LogUtil.d("WA_INTERFACE_5.3.0", "忽略Osign:" + key);
                        continue;
                    }
                }
                oSignSB.append(entry.getValue());
            }
        }

        try {
            // If MD5 is unavailable the request goes out without an osign key.
            reqMap.put("osign", WAUtil.getMD5Hex(oSignSB.toString()));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.logTag, "WAUserDao--" + LogUtil.getStackTrace(e));
        }
        return reqMap;

    }

    /**
     * One POST per instance. The url picks special handling in doInBackground and
     * handleDeletedAccount, so it must match the endpoint strings compared there.
     */
    class UserApiTask extends AsyncTask<String, Integer, WAResult<String>> {
        private String url;
        private HashMap params;
        private WACallback callback;

        public UserApiTask(String url, HashMap params, WACallback callback) {
            this.url = url;
            this.params = params;
            this.callback = callback;
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute once the task is cancelled, so the
            // callback still learns of the cancel.
            super.onCancelled();
            if (callback != null) {
                callback.onCancel();
            }
        }

        @Override
        protected WAResult<String> doInBackground(String... strings) {
            WAResult<String> result = new WAResult<>();

            // The base URL is read when the task runs, not when it is built.
            String baseUrl = WASdkProperties.getInstance().getSdkRequestBaseUrl();

            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.logTag, baseUrl + url, params);
                String resp = httpResult.getResponseData();
                // A body code of 200 is success, and the raw body is kept as data.
                if (200 == httpResult.getResponseCode()) {
                    JSONObject data = new JSONObject(resp);
                    int code = data.optInt("code");
                    String msg = data.optString("msg");
                    result.setCode(code);
                    if (200 == code) {
                        result.setMessage(TextUtils.isEmpty(msg) ? "Get data success" : msg);
                        result.setData(resp);
                    } else {
                        result.setMessage(TextUtils.isEmpty(msg) ? "Http request error: " + code : msg);
                        // Other codes keep the body only for 4084 or for sign-in, sign-up and
                        // validate_code. Example: {"code":4084,"msg":""} gives code 4084, message
                        // "Http request error: 4084" and the body as data.
                        if (code == 4084 || "/v9/sign_in.do".equals(url) || "/v6/sign_up.do".equals(url) || "/v4/validate_code.do".equals(url)) {
                            result.setData(resp);
                        }
                    }
                } else {
                    // A non-200 status still reads code and msg from the body. A body without code
                    // gives code 0 and "http request error: 0"; a non-JSON body lands in the
                    // JSONException branch.
                    JSONObject data = new JSONObject(resp);
                    int code = data.optInt("code");
                    String msg = data.optString("msg");
                    result.setCode(code);
                    result.setMessage(TextUtils.isEmpty(msg) ? "http request error: " + code : msg);
                }
            } catch (IOException e) {
                // -402 marks network failures, 500 unreadable JSON and 400 anything else, with the
                // exception text as message.
                result.setCode(-402);
                result.setMessage("Network error");
            } catch (JSONException e) {
                result.setCode(500);
                result.setMessage("Server error");
            } catch (Exception e) {
                result.setCode(400);
                result.setMessage(e.toString());
                LogUtil.e(SdkConstants.logTag, "WASdkCNUser--error: " + LogUtil.getStackTrace(e));
            }

            return result;
        }

        @Override
        protected void onPostExecute(WAResult<String> result) {
            // The cancel check comes first, so a cancelled task never reaches onError or
            // onSuccess.
            if (isCancelled()) {
                //cancel
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }
            if (result == null) {
                if (callback != null) {
                    callback.onError(400, "Http request error.", null, null);
                    return;
                }
            }

            // This runs before the code check: it may take over the result by returning true, or
            // rewrite an update_pwd 4084 to 200 so that the branch below reports success.
            if (handleDeletedAccount(url, params, callback, result)) {
                return;
            }

            if (result.getCode() != 200) {
            //callback fail
                if (callback != null) {
                    callback.onError(result.getCode(), result.getMessage(), result, null);
                }
            } else {
            //callback success
                if (callback != null) {
                    callback.onSuccess(result.getCode(), result.getMessage(), result);
                }
            }
        }


        /**
         * Returns true when it has delivered or deferred the callback itself, false when
         * onPostExecute should report the result as usual. Only fast sign-in, sign-in and
         * update_pwd replies with code 4084 are handled.
         */
        private boolean handleDeletedAccount(String url, HashMap params, WACallback callback, WAResult result) {
            boolean isRetryableScene =
                    "/v6/fast_sign_in.do".equals(url) ||
                            "/v9/sign_in.do".equals(url) ||
                            "/v7/update_pwd.do".equals(url);

            boolean isAccountMarkedForDeletion = result.getCode() == 4084;

            boolean isResetUpdate = "/v7/update_pwd.do".equals(url);

            if (isRetryableScene && isAccountMarkedForDeletion) {
                /*
                * 更新密码时返回账号删除中的4084，视为更新成功，
                * 跳过删除提醒、取消删除以及重试登录操作。
                * */
                if (isResetUpdate) {
                    LogUtil.d("WA_INTERFACE_5.3.0", "账号删除中，国外更新密码，实际是更新成功了");
                    result.setCode(200);
                    return false;
                }

                // The body is present because doInBackground keeps it for every 4084. A parse
                // failure is reported as onError 4084 with the exception and ends handling.
                String jsonStr = (String) result.getData();
                String deleteTime = "";
                String userId = "";
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    obj.optInt("apply_delete_status");
                    deleteTime = obj.optString("delete_date");
                    userId = obj.optString("userId");
                } catch (Exception e) {
                    LogUtil.e("WA_INTERFACE_5.3.0", "账号删除数据解析异常：" + e.getMessage());
                    if (callback != null) {
                        callback.onError(4084, "json parse error", result, e);
                    }
                    return true;
                }
                // AccountDeleteCallback carries this task's url, signed params, caller callback
                // and the 4084 result, so the request can be resent or the failure reported later.
                // On false the 4084 falls through to onError in onPostExecute.
                boolean needBlockLoginFlow = AccountDeletionManager.getInstance().
                        showLoginReminder(deleteTime, new AccountDeleteCallback(this, userId, url, params, callback, result));
                if (needBlockLoginFlow) {  // 需要拦截登录流程，等待删除提醒的回调
                    return true;
                } else {
                    // 不需要拦截登录
                    return false;
                }
            }

            return false;
        }
    }

}
