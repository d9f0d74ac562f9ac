/*
 * Keeps one process-wide login manager that fetches the enabled login platforms from the server,
 * caches them in server order, and starts logins for a chosen platform. initialize tracks an event
 * and launches queryLoginType only while the inherited mInitialized flag is false. Failed queries
 * are retried on the main thread. The background LoginTypeTask builds an MD5-signed parameter map,
 * posts it, parses the platform entries, stores their login URLs in the inherited session and
 * preloads their logos. onPostExecute then replaces mLoginTypeMap, which isLoginPlatformOn,
 * getLoginTypeData and getLoginTypeSize read. login refuses to run until mInitialized is true.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAPlatformAccountInfo;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.common.utils.ImageUtils;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton subclass of UserLoginManager; the constructor is private, so callers reach it only
 * through getInstance.
 */
public class WASdkLogin extends UserLoginManager {
    /**
     * Manifest meta-data key read in initialize; when the key or the whole meta-data bundle is
     * absent, login-back stays disabled.
     */
    private static final String META_ENABLE_BACK = "com.wa.sdk.login.ENABLE_BACK";

    /**
     * Created lazily under the class lock in getInstance and never reset here.
     */
    private static WASdkLogin mInstance;
    /**
     * Maps platform name to login type; LinkedHashMap keeps the server's order for
     * getLoginTypeData, and a repeated platform replaces the earlier value while keeping the first
     * position.
     */
    private final Map<String, WASdkLoginType> mLoginTypeMap = new LinkedHashMap<>();
    /**
     * Counts failed queries started from initialize. Example: failures one to five each schedule a
     * retry, and the sixth failure makes it 6 > 5 and stops, so one attempt plus at most five
     * retries.
     */
    private int mRetryQueryTimes;

    /**
     * 是否允许登录窗返回，由 Manifest 中的 Meta-Data 配置
     */
    private boolean mIsEnableLoginBack = false;

    /**
     * Every call synchronizes on the class, so the first caller creates the instance and all later
     * callers get that same object.
     */
    public static WASdkLogin getInstance() {
        synchronized (WASdkLogin.class) {
            if (mInstance == null) {
                mInstance = new WASdkLogin();
            }
            return mInstance;
        }
    }

    private WASdkLogin() {
    }

    @Override
    public void initialize(Context context) {
        // Reset on each initialize call so the retry budget starts fresh; the anonymous callback
        // below increments this same field.
        mRetryQueryTimes = 0;
        // The tracking event and the query run only while the inherited flag is still false;
        // super.initialize and the meta-data read below run either way.
        if (!mInitialized) {
            // 初始化时，查询一次
            new WAEvent.Builder().setDefaultEventName("ghw_initiated_login_way").build().track(context);
            queryLoginType(new WACallback<WASdkLoginTypeResult>() {
                @Override
                public void onSuccess(int errorCode, String errorMsg, WASdkLoginTypeResult data) {
                    LogUtil.d(SdkConstants.logTag, "LoginWay", "initialize query success.");
                }

                @Override
                public void onError(int errorCode, String errorMsg, WASdkLoginTypeResult data, Throwable throwable) {
                    // The counter lives on the manager rather than the callback, so every retry of
                    // this one callback adds to a single shared count.
                    mRetryQueryTimes += 1;
                    LogUtil.w(SdkConstants.logTag, "LoginWay", "start retry query, last error:" + errorCode + ", " + errorMsg);
                    if (mRetryQueryTimes > 5) {
                        LogUtil.e(SdkConstants.logTag, "LoginWay", "over retry times ...");
                    } else {
                        // `this` is the anonymous callback itself; reusing it gives each retry the
                        // same success, error and retry handling.
                        final WACallback<WASdkLoginTypeResult> callback = this;
                        // 1 秒后重试
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            // Goes through queryLoginType, which builds a new LoginTypeTask,
                            // because an AsyncTask instance can be executed only once.
                            queryLoginType(callback);
                        }, 1000);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
        super.initialize(context);
        Bundle metaData = WAUtil.getMataDatasFromManifest(context);
        if (metaData != null) {
            // Defaults to false when the key is missing.
            mIsEnableLoginBack = metaData.getBoolean(META_ENABLE_BACK, false);
        }
    }

    public void clearLoginCache() {
        LogUtil.v("WA_INTERFACE_5.3.0", "清除登录方式缓存：" + (mLoginSession != null));
        // Does nothing when no session exists yet; otherwise only the remembered last login
        // platform is reset.
        if (mLoginSession == null) {
            return;
        }
        mLoginSession.resetLastLoginPlatform();
    }

    /**
     * 是否允许登录窗返回（Manifest Meta-Data 配置）
     */
    public boolean isEnableLoginBack() {
        return mIsEnableLoginBack;
    }

    public boolean isLoginPlatformOn(String platform) {
        // True only for platforms stored by a successful query. A failed query leaves the previous
        // entries, and a fresh map answers false.
        return mLoginTypeMap.containsKey(platform);
    }

    public void login(Activity activity, String platform, WACallback<WALoginResult> callback, String extra) {
        // Without initialization, the callback gets error 400 and no login or tracking happens.
        if (mInitialized) {
            String puserId = "";
            String openId = "";
            try {
                resetContextIfNeeded(activity);
                // For APPSELF, extra must be a JSON object. puserId and accessToken become the
                // user id and token, and extInfo replaces extra. A missing key gives an empty
                // string. Other platforms keep extra as it is and pass empty ids.
                if ("APPSELF".equals(platform)) {
                    // A non-JSON extra throws JSONException, which is reported below as error 400
                    // with the exception attached.
                    JSONObject jsonObject = new JSONObject(extra);
                    jsonObject.optBoolean("appSelfLogin", true);
                    puserId = jsonObject.optString("puserId");
                    openId = jsonObject.optString("accessToken");
                    extra = jsonObject.optString("extInfo");
                }
                // Runs after parsing, so a malformed APPSELF extra produces no initiated-login
                // event.
                LoginTrack.getInstance().ghwInitiatedPlatformLogin(activity, platform);
                loginWA(platform, puserId, openId, callback, extra);
            } catch (JSONException e) {
                LogUtil.e(SdkConstants.logTag, LogUtil.getStackTrace(e));
                if (callback != null) {
                    callback.onError(400, "App Self Login Extra Info Parse Error.", null, e);
                }
            }
        } else {
            LogUtil.e(SdkConstants.logTag, "Sdk uninitialized!");
            if (callback != null) {
                callback.onError(400, "Sdk uninitialized", null, null);
            }
        }
    }

    /**
     * 查询登录方式列表
     */
    public void queryLoginType(WACallback<WASdkLoginTypeResult> callback) {
        // Each call runs a new task on the shared network executor. Overlapping calls can run
        // together, and whichever finishes last sets the map.
        LoginTypeTask loginTypeTask = new LoginTypeTask(callback);
        loginTypeTask.executeOnExecutor(WAExecutor.getInstance().getExecutorNetwork());
    }

    /**
     * 查询用户认证信息 (实名信息、年龄信息)
     *
     * @param callback 回调
     */
    public void queryUserCertificationInfo(Activity activity, final WACallback<WACertificationInfo> callback) {
        // A null callback skips reading entirely. Values come from a fresh WALoginSession built on
        // the activity, not from the inherited session. Any exception becomes error 400 with no
        // throwable passed on.
        if (callback != null) {
            try {
                WALoginSession loginSession = new WALoginSession(activity);
                WACertificationInfo certificationInfo = new WACertificationInfo();
                certificationInfo.setAge(loginSession.getAge());
                certificationInfo.setUserRealNameStatus(loginSession.getUserRealNameStatus());
                callback.onSuccess(200, "success", certificationInfo);
            } catch (Exception e) {
                callback.onError(400, "call queryUserCertificationInfo error", null, null);
            }
        }
    }

    /**
     * 获取当前登录的三方平台账号信息
     *
     * @return WAPlatformAccountInfo
     */
    public WAPlatformAccountInfo getPlatformAccountInfo() {
        // Returns null instead of throwing when no session exists.
        if (mLoginSession == null) {
            LogUtil.e(SdkConstants.logTag, "getPlatformAccountInfo error: mLoginSession is " + mLoginSession);
            return null;
        }
        return mLoginSession.getPlatformAccountInfo();
    }

    public Collection<WASdkLoginType> getLoginTypeData() {
        // A live view of the map's values, in server order, so it reflects results of later
        // queries.
        return mLoginTypeMap.values();
    }

    public int getLoginTypeSize() {
        return mLoginTypeMap.values().size();
    }

    /**
     * Null keeps the current entries; any non-null collection, even an empty one, replaces them
     * all. Example: current GUEST and FACEBOOK with data holding GOOGLE leaves only GOOGLE.
     */
    private void updateLoginTypeData(Collection<WASdkLoginType> data) {
        if (data != null) {
            mLoginTypeMap.clear();
            for (WASdkLoginType d : data) {
                mLoginTypeMap.put(d.getPlatform(), d);
            }
        }
    }

    /**
     * One login-way request: doInBackground does the network call and parsing on the executor
     * thread, and onPostExecute applies the result and calls back on the main thread.
     */
    private class LoginTypeTask extends AsyncTask<String, Void, WASdkLoginTypeResult> {

        /**
         * May be null, in which case a result only updates the map and tracking.
         */
        private WACallback callback;

        public LoginTypeTask(WACallback callback) {
            this.callback = callback;
        }

        /**
         * 预拉取图片
         *
         * @param weakRef  context reference
         * @param platform must not be null
         * @param logoUrl  may be null
         */
        private void preloadPlatformImage(WeakReference<? extends Context> weakRef, String platform, String logoUrl) {
            // Skips silently when the context is gone; otherwise the preload runs asynchronously
            // and its outcome is only logged.
            if (weakRef != null && weakRef.get() != null) {
                LogUtil.v(SdkConstants.logTag, "start preload " + platform + " platform image ..." + logoUrl);
                if (!StringUtil.isEmpty(logoUrl)) {
                    ImageUtils.preloadImage(weakRef.get(), logoUrl, new ImageUtils.ImageLoadCallback() {
                        @Override
                        public void success() {
                            LogUtil.v(SdkConstants.logTag, "preload " + platform + " platform image success:" + logoUrl);
                        }

                        @Override
                        public void fail(Exception e) {
                            LogUtil.v(SdkConstants.logTag, "preload " + platform + " platform image fail url:" + logoUrl);
                        }
                    });
                } else {
                    LogUtil.v(SdkConstants.logTag, "preload " + platform + " platform image fail: logoUrl is NULL");
                }
            }
        }

        @Override
        protected WASdkLoginTypeResult doInBackground(String... strings) {
            WASdkLoginTypeResult result = new WASdkLoginTypeResult();
            StringBuilder builder = new StringBuilder();
            // The signature input is a plain concatenation in this fixed order: app id, app key,
            // SDK version, OS, the literal android twice, then client id. Changing any field or
            // its order changes osign.
            builder.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getOS())
                    .append("android")
                    .append("android")
                    .append(WASdkProperties.getInstance().getClientId());
            LogUtil.v(SdkConstants.logTag, "WASdkLogin type--sign string built");
            String sign = null;
            try {
                // On NoSuchAlgorithmException, sign stays null and the request is still sent with
                // that null osign.
                sign = WAUtil.getMD5Hex(builder.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.logTag, "WASdkLogin type--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.v(SdkConstants.logTag, "WASdkLogin type--sign:" + sign);
            // TreeMap iterates keys alphabetically: appId, clientId, os, osign, runPlatform,
            // sdkType, sdkVer. The app key goes only into the signature, not into the parameters.
            Map<String, String> params = new TreeMap<>();
            // 渠道号(sdkid)
            params.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params.put("clientId", WASdkProperties.getInstance().getClientId());
            // 操作系统
            params.put("os", WASdkProperties.getInstance().getOS());
            // 运行平台
            params.put("runPlatform", "android");
            // sdk版本
            params.put("sdkVer", WASdkVersion.SDK_VER);
            // sdk类型
            params.put("sdkType", "android");
            // 签名
            params.put("osign", sign);
            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.logTag, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v8/login_way.do", params);
                String resultString = httpResult.getResponseData();
                // The HTTP status and the body's own code are checked separately, and only both
                // being 200 fills the data list.
                if (200 == httpResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(resultString);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("msg");
                    result.setCode(code);
                    if (200 == code) {
                        result.setMessage(TextUtils.isEmpty(message) ? "Get data success" : message);
                        // size is copied from the server as is and can differ from the number of
                        // entries kept below.
                        result.setSize(jsonObject.optInt("size", 0));
                        JSONArray dataArray = jsonObject.optJSONArray("data");
                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.optJSONObject(i);
                                // Non-object entries and entries with an empty platform are
                                // skipped without failing the result.
                                if (dataObject == null) {
                                    continue;
                                }
                                String platform = dataObject.optString("platform");
                                if (!StringUtil.isEmpty(platform)) {
                                    String loginUrl = dataObject.optString("loginUrl");
                                    if (!TextUtils.isEmpty(loginUrl)) {
                                        // Any exception raised in this loop goes to the catch
                                        // below, so the whole result becomes 400 instead of a
                                        // partial list.
                                        mLoginSession.savePlatformLoginUrl(platform, loginUrl);
                                    }
                                    String logoUrl = dataObject.optString("logoUrl");
                                    WASdkLoginType type = new WASdkLoginType(platform, logoUrl);
                                    //1表示官服
                                    type.setOfficial("1".equals(dataObject.optString("isOfficialWebPackage")));
                                    result.addData(type);
                                    // The preload starts for each entry as it is parsed, before
                                    // the callback runs.
                                    preloadPlatformImage(mContextWeakRef, platform, logoUrl);
                                }
                            }
                        }
                    } else {
                        result.setMessage(TextUtils.isEmpty(message) ? "Http request error: " + code : message);
                    }
                } else {
                    // For a non-200 status the body is still parsed for msg. The stored code ends
                    // as 400, and the server code appears only in the fallback message. A non-JSON
                    // body throws into the catch.
                    JSONObject jsonObject = new JSONObject(resultString);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("msg");
                    result.setCode(code);
                    result.setCode(400);
                    result.setMessage(TextUtils.isEmpty(message) ? "http request error: " + code : message);
                }
            } catch (Exception e) {
                // Network, JSON and any other exceptions all map to 400, with the exception text
                // as the message.
                result.setCode(400);
                result.setMessage(e.toString());
            }

            return result;
        }

        @Override
        protected void onPostExecute(WASdkLoginTypeResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                if (callback != null) {
                    callback.onCancel();
                }
            } else {
                // Only code 200 updates the map, and failures keep the previous list. Tracking
                // sends the entry count, for example "3" for three parsed platforms, or "-1" on
                // failure.
                if (200 == result.getCode()) {
                    if (mContextWeakRef != null) {
                        LoginTrack.getInstance().ghwPostLoginWay(mContextWeakRef.get(), "" + result.getData().size());
                    }
                    updateLoginTypeData(result.getData());
                    if (callback != null) {
                        callback.onSuccess(result.getCode(), result.getMessage(), result);
                    }
                } else {
                    if (mContextWeakRef != null) {
                        LoginTrack.getInstance().ghwPostLoginWay(mContextWeakRef.get(), "-1");
                    }

                    if (callback != null) {
                        callback.onError(result.getCode(), result.getMessage(), result, null);
                    }
                }
            }
        }
    }
}
