/*
 * Receives Firebase Cloud Messaging tokens and data messages, uploads the device token to the SDK
 * server, shows a notification for accepted messages and reports "received" and "opened" receipts
 * back to the server. One instance from getInstance holds all state, and init must run first: it
 * creates the preference stores, registers a login observer, may fetch a token and replays cached
 * receipts. A token is saved with an uploaded flag of false, and refreshToken posts it on the
 * executor, setting the flag only if the saved token has not changed meanwhile. A failed receipt
 * is stored under its message id and resent ten minutes later from the main handler.
 */
package com.wa.sdk.firebase.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.firebase.LogTag;
import com.wa.sdk.firebase.PushConstants;
import com.wa.sdk.firebase.PushResult;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.observer.WAUserObserver;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firebase推送功能实现类
 * 
 */
public final class PushApi {

    private static final int errorRequestCode = WACallbackManagerImpl.RequestCodeOffset.GoogleServiceError.toRequestCode();
    
    /**
     * Holds the current device token under "wa_sdk_push_device_token" and whether the server has
     * accepted it under "wa_sdk_token_uploaded". Created by init, or lazily by onTokenRefresh if a
     * token arrives first.
     */
    private WASharedPrefHelper configPrefs = null;
    /**
     * Pending "received" receipts, keyed by message id, each value a JSON object with messageId
     * and times. It stays null until init runs, and retryReceivedReceipt does nothing while it is
     * null.
     */
    private WASharedPrefHelper receiptCachePrefs = null;
    /**
     * Pending "opened" receipts, keyed by message id, each value a JSON object with messageId,
     * actionType and times. It stays null until init runs, and retryOpenedReceipt does nothing
     * while it is null.
     */
    private WASharedPrefHelper openedCachePrefs = null;

    /**
     * Weak, so this long-lived singleton does not keep the application context from being
     * collected.
     */
    private WeakReference contextRef;

    /**
     * Delayed retries are posted here, so their runnables run on the main thread. They only call
     * sendReceipt or confirmOpenedMessage, which hand the network work to the executor.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Set once by init and never cleared. getDeviceToken returns "" while it is false, and
     * confirmOpenedMessage calls init while it is false.
     */
    private boolean initialized = false;
    /**
     * True while a token upload is queued or running. It keeps init and onTokenRefresh from
     * starting a second upload, and refreshToken clears it when the upload ends or when the token
     * is empty.
     */
    private boolean tokenRefreshing = false;
    /**
     * Updated only by userObserver.
     */
    private boolean loggedIn = false;
    private boolean pendingToken =false;
    private boolean pendingFlag = false;
    
    /**
     * Created lazily inside getInstance under the class lock.
     */
    private static PushApi instance = null;

    /**
     * Used as both the notification id and the PendingIntent request code, then incremented after
     * notify. Distinct request codes keep each notification's click intent and extras separate.
     * The count lives only in memory, so it starts again at 0 in a new process.
     */
    private int notificationCounter = 0;
    
    
    // 单例模式
    private PushApi(){
    }

    /**
     * Keeps the existing reference while its context is still alive, and replaces it only when
     * none is held or the old one was collected.
     */
    private void cacheContext(Context context){
        if (null != contextRef && null != contextRef.get()){
            return;
        } else {
            this.contextRef = new WeakReference(context.getApplicationContext());
        }
    }

    /**
     * The first call does the full setup, and later calls only refresh the cached context. A token
     * fetch is requested only when no upload is running, the saved token is not marked uploaded
     * and no token is saved yet. With a saved token that is not yet uploaded, this method starts
     * no upload.
     */
    public void init(final Context context){
        if (initialized){
            cacheContext(context);
            return;
        }
        this.contextRef = new WeakReference(context.getApplicationContext());
        // onTokenRefresh may already have created this store before init, so it is reused rather
        // than replaced.
        if (null == configPrefs){
            configPrefs = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_push_config");
        }
        // Both receipt stores must exist before checkReceiptCache below, which reads them.
        receiptCachePrefs = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_push_receive_receipt_cache");
        openedCachePrefs = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_push_receive_opened_cache");

        // Registers userObserver, so loggedIn follows login and logout. If the component is
        // unavailable, loggedIn simply stays false.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (null != user){
            user.registerUserObserver(userObserver);
        }
        // Set before checkReceiptCache, because that method calls confirmOpenedMessage, which
        // would call init again while this flag is false.
        initialized = true;
        if (!tokenRefreshing && !configPrefs.getBoolean("wa_sdk_token_uploaded", false)) {
            String cachedToken = configPrefs.getString("wa_sdk_push_device_token", "");
            if (StringUtil.isEmpty(cachedToken)){
                // Asynchronous: the listener runs later and saves the token before starting the
                // upload, so refreshToken's comparison with the saved token can succeed.
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                // A failed fetch changes no state, so a later first init in a new
                                // process would try again.
                                if (!task.isSuccessful()) {
                                    LogUtil.e(LogTag.TAG, "Firebase Messaging::firebase token init failed:" + task.getException());
                                    return;
                                }
                                // Get new FCM registration token
                                String token = task.getResult();

                                Log.i(LogTag.TAG, "Firebase Messaging::firebase token init success.");
                                LogUtil.d(LogTag.TAG, "Firebase Messaging::firebase token init success:" + token);
                                // An empty token is not saved, and refreshToken with an empty
                                // token only clears tokenRefreshing.
                                if (!StringUtil.isEmpty(token)) {
                                    configPrefs.saveBoolean("wa_sdk_token_uploaded", false);
                                    configPrefs.saveString("wa_sdk_push_device_token", token);
                                }
                                refreshToken(token);
                            }
                        });
            }
        }
        // Called for its effect of creating the analytics instance; the returned object is not
        // kept.
        FirebaseAnalytics.getInstance(context);
        // Resends receipts left over from earlier runs.
        checkReceiptCache(context);
    }
    
    // 线程安全的单例获取
    public static PushApi getInstance(){
        // The lock makes concurrent first calls share one instance.
        synchronized(PushApi.class){
            if (instance == null) {
                instance = new PushApi();
            }
            return instance;
        }
    }
    
    /**
     * Returns "" before init even when onTokenRefresh has already saved a token.
     */
    public String getDeviceToken(){
        if (!initialized) {
            return "";
        }
        return configPrefs.getString("wa_sdk_push_device_token", "");
    }
    
    /**
     * Returns "" when the GOOGLE CORE component is unsupported or cannot be created.
     */
    private String getAdvertisingId(Context context){
        String ggAdvId = "";
        if (WASdkProperties.getInstance().isComponentSupported("GOOGLE", "CORE")) {
            WAICore component = (WAICore)WAComponentFactory.createComponent("GOOGLE", "CORE");
            if (null != component) {
                ggAdvId = component.getGGAdvertisingId(context);
            }
        }
        return ggAdvId;
    }
    
    /**
     * An empty token is ignored. A non-empty one replaces the saved token and resets the uploaded
     * flag before any upload. If an upload is already running, the new token is not sent now: the
     * running upload's comparison no longer matches, so the new token stays saved with the flag
     * false.
     */
    void onTokenRefresh(Context context, String deviceToken){
        LogUtil.d(LogTag.TAG, "WAPushApi----onDeviceTokenRefresh, token=" + deviceToken);
        if (!StringUtil.isEmpty(deviceToken)){
            // This may run before init. The store is then built from the context as passed, not
            // its application context.
            if (null == configPrefs) {
                configPrefs = WASharedPrefHelper.newInstance(context, "wa_sdk_push_config");
            }
            configPrefs.saveBoolean("wa_sdk_token_uploaded", false);
            configPrefs.saveString("wa_sdk_push_device_token", deviceToken);
            if (!tokenRefreshing){
                refreshToken(deviceToken);
            }
        }
    }

    /**
     * Only data messages whose "msgSource" is exactly "WA" go on to showNotification. A message
     * with no data, or from any other source, is logged and dropped.
     */
    void onMessageReceived(Context context, RemoteMessage remoteMessage){

        LogUtil.d(LogTag.TAG, "WAPushApi onMessageReceived");
        if (null == remoteMessage) {
            return;
        }
        Map<String, String> data = remoteMessage.getData();
        // Check if message contains a data payload.
        if (null == data || data.isEmpty()) {
            LogUtil.e(LogTag.TAG, "Parse message error: Message data payload is empty");
            return;
        }
        LogUtil.d(LogTag.TAG, "Message data payload: " + data);

        String msgSource = data.get("msgSource");
        if (!"WA".equals(msgSource)){
            LogUtil.e(LogTag.TAG, "Message source only support WA, payload:" + data.toString());
            return;
        }

        // These fields are read before extInfo is merged, so extInfo cannot change the title,
        // body, icon or alert type. It can change other keys, such as actionType, that
        // showNotification reads from data.
        String msgId = data.get("msgId");
        String title = data.get("title");
        String body = data.get("content");
        String iconId = data.get("icon");
        String alertType = data.get("alertType");
        String extInfo = data.get("extInfo");
        // Each top-level key of the extInfo JSON is copied into data as a string, overwriting a
        // key of the same name. For example, extInfo {"actionType":"5"} makes the message skip its
        // receipt. Invalid JSON is only printed, and the message is still shown.
        if (!StringUtil.isEmpty(extInfo)){
            try {
                JSONObject jsonObj = new JSONObject(extInfo);
                Iterator<String> it = jsonObj.keys();
                while (it.hasNext()){
                    String key = it.next();
                    // optString turns nested objects or numbers into their text form, so every
                    // value in data stays a String for the Bundle cast later.
                    data.put(key, jsonObj.optString(key, ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String from = remoteMessage.getFrom();
        long sendTime = remoteMessage.getSentTime();
        String msgKey = remoteMessage.getCollapseKey();

        // needReceipt is true, so a received receipt is sent unless showNotification's actionType
        // checks rule it out.
        showNotification(context, from, msgId, sendTime, msgKey, title, body, iconId, alertType, data, true);
    }

    /**
     * Reports that a notification was opened. retryTimes counts earlier failed attempts: 0 for a
     * first report, and the stored count when replayed from the cache. The request runs on the
     * executor, and its outcome goes to retryOpenedReceipt with the same retryTimes.
     */
    void confirmOpenedMessage(final Context context, final String messageId, final String actionType, final int retryTimes) {
        
        if (!initialized) {
            init(context);
        }

        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                // The version name falls back to "" if the package cannot be found, and that "" is
                // used both in the signature and in the request.
                PackageManager packageManager = context.getPackageManager();
                String appVer;
                try {
                    appVer = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    appVer = "";
                }
                String deviceLanguage = WAUtil.getCurrentLanguage(context);
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                String carrier = telephonyManager.getNetworkOperatorName();
                NetworkInfo networkInfo = WANetworkManager.getInstance().getCurrentNetwork();
                // No current network gives 0, Wi-Fi gives 1 and any other network type gives 2.
                int wifi;
                if (null == networkInfo) {
                    wifi = 0;
                } else {
                    wifi = (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) ?  1 : 2; // 0:无网络, 1:wifi, 2:其他网络
                }
                String ggAdvId = getAdvertisingId(context);
                String cpsChannel = WASdkProperties.getInstance().getChannel();

                // os sign
                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append(WASdkProperties.getInstance().getSdkAppId()).append(WASdkProperties.getInstance().getSdkAppKey()).append(PushConstants.SDK_VERSION)
                        .append(WASdkProperties.getInstance().getClientId()).append(WASdkProperties.getInstance().getUserId()).append(messageId)
                        .append(StringUtil.isEmpty(actionType) ? "" : actionType)
                        // os info
                        .append(Build.VERSION.SDK_INT).append(Build.VERSION.RELEASE).append(appVer).append("0").append(deviceLanguage)
                        .append(carrier).append(wifi)
                        // device info
                        .append(WAUtil.getDeviceId(context)).append(WAUtil.getMac(context))
                        .append("") // idfa
                        .append(ggAdvId)
                        .append(WAUtil.getAndroidId(context))
                        .append(Build.MODEL) // device name
                        .append(WAUtil.getDeviceType()).append(Build.MODEL) // model
                        ;
                // 如果有的话，将cps渠道信息拼接到签名字符串，并放入请求
                if (!StringUtil.isEmpty(cpsChannel)){
                    // Appended only when non-empty, matching the cpsChannel parameter, which is
                    // added under the same condition.
                    strBuilder.append(cpsChannel);
                }
                // Stands for extInfo, which is sent as "" below.
                strBuilder.append(""); // 最后拼接extInfo
                // Stays null if MD5 is unavailable, and the request is then sent with a null
                // osign.
                String sign = null;
                try {
                    sign = WAUtil.getMD5Hex(strBuilder.toString());
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(LogTag.TAG, "WAPushApi--Open notification get sign string failed: " + LogUtil.getStackTrace(e));
                }
                LogUtil.d(LogTag.TAG, "WAPushApi--Open notification sign:" + sign);

                // TreeMap keeps the parameters sorted by key name, so their order differs from the
                // signature order above.
                Map<String, Object> paramsMap = new TreeMap<>();
                paramsMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
                paramsMap.put("sdkId", WASdkProperties.getInstance().getSdkId());
                paramsMap.put("sdkVer", PushConstants.SDK_VERSION);
                paramsMap.put("os", WASdkProperties.getInstance().getOS());
                paramsMap.put("clientId", WASdkProperties.getInstance().getClientId());
                paramsMap.put("userId", WASdkProperties.getInstance().getUserId());
                paramsMap.put("osVersion", WAUtil.getClientOsVersion());
                paramsMap.put("systemVersion", Build.VERSION.RELEASE);
                paramsMap.put("appVersion", appVer);
                paramsMap.put("msgId", messageId);
                paramsMap.put("actionType", StringUtil.isEmpty(actionType) ? "" : actionType);
                paramsMap.put("deeplinkType", 0);
                paramsMap.put("deeplink", "");
                paramsMap.put("language", WAUtil.getCurrentLanguage(context));
                paramsMap.put("carrier", carrier);
                paramsMap.put("wifi", wifi);
                paramsMap.put("imei", WAUtil.getDeviceId(context));
                paramsMap.put("mac", WAUtil.getMac(context));
                paramsMap.put("idfa", "");
                paramsMap.put("idfv", "");
                paramsMap.put("adsId", ggAdvId);
                paramsMap.put("androidId", WAUtil.getAndroidId(context));
                paramsMap.put("deviceName", Build.MODEL);
                paramsMap.put("deviceType", WAUtil.getDeviceType());
                paramsMap.put("deviceBrand", Build.BRAND);
                paramsMap.put("model", Build.MODEL);

                // cps参数
                if (!StringUtil.isEmpty(cpsChannel)){
                    paramsMap.put("cpsChannel", cpsChannel);
                }
                paramsMap.put("extInfo", "");
                paramsMap.put("osign", sign);

                try {
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(LogTag.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/push_message/open_message_confirm.do", paramsMap);
                    String response = httpResult.getResponseData();
                    LogUtil.d(LogTag.TAG, "WAPushApi--Open notification response data:" + response);
                    // Success needs both HTTP 200 and a body "code" of 200. Any other result
                    // counts as a failure and goes to the retry logic.
                    if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()){
                        JSONObject respJson = new JSONObject(response);
                        int code = respJson.optInt("code");
                        String msg = respJson.optString("msg");
                        if (HttpURLConnection.HTTP_OK == code){
                            LogUtil.i(LogTag.TAG, "WAPushApi--Open notification request success: " + msg);
                            retryOpenedReceipt(context, true, messageId, actionType, retryTimes);
                        } else {
                            LogUtil.e(LogTag.TAG, "WAPushApi--Open notification request error: " + msg);
                            retryOpenedReceipt(context, false, messageId, actionType, retryTimes);
                        }
                    } else {
                        // The body of a non-200 response is still parsed as JSON. A body that is
                        // not JSON throws JSONException, which also ends in a failed retry.
                        JSONObject respJson = new JSONObject(response);
                        int code = respJson.optInt("code");
                        String msg = respJson.optString("msg");
                        LogUtil.e(LogTag.TAG, "WAPushApi--Open notification error code: " + code + " message:" + msg);
                        retryOpenedReceipt(context, false, messageId, actionType, retryTimes);
                    }
                } catch (IOException | JSONException e) {
                    LogUtil.e(LogTag.TAG, "WAPushApi--Open notification exception: " + LogUtil.getStackTrace(e));
                    retryOpenedReceipt(context, false, messageId, actionType, retryTimes);
                }
            }
        });
    }
    
    /**
     * Uploads one token with a signed request on the executor. An empty token only clears
     * tokenRefreshing. A failed upload is not retried here: the token stays saved with the
     * uploaded flag false.
     */
    private void refreshToken(final String token){
        if (StringUtil.isEmpty(token)) {
            tokenRefreshing = false;
            return;
        }
        // Set before the task is queued, so a token arriving through onTokenRefresh in the
        // meantime is only saved, not uploaded twice.
        tokenRefreshing = true;

        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                WAResult result = new WAResult();
                // sign
                StringBuilder strBuilder = new StringBuilder();
                // Signed string is appId + appKey + SDK version + clientId + userId + token,
                // concatenated without separators.
                strBuilder.append(WASdkProperties.getInstance().getSdkAppId()).append(WASdkProperties.getInstance().getSdkAppKey()).append(PushConstants.SDK_VERSION)
                        .append(WASdkProperties.getInstance().getClientId()).append(WASdkProperties.getInstance().getUserId()).append(token);

                String sign = null;
                try {
                    sign = WAUtil.getMD5Hex(strBuilder.toString());
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(LogTag.TAG, "WAPushApi--Refresh token get sign string failed: " + LogUtil.getStackTrace(e));
                }
                LogUtil.d(LogTag.TAG, "WAPushApi--Refresh token sign:" + sign);

                Map<String, Object> paramsMap = new TreeMap<>();
                paramsMap.put("sdkVer", PushConstants.SDK_VERSION);
                paramsMap.put("os", WASdkProperties.getInstance().getOS());
                paramsMap.put("clientId", WASdkProperties.getInstance().getClientId());
                paramsMap.put("userId", WASdkProperties.getInstance().getUserId());
                paramsMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
                paramsMap.put("accessToken", token);
                paramsMap.put("osign", sign);
                try {
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(LogTag.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/push_message/refresh_token.do", paramsMap);
                    String response = httpResult.getResponseData();
                    LogUtil.d(LogTag.TAG, "WAPushApi--Refresh token response data:" + response);
                    if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()){
                        JSONObject respJson = new JSONObject(response);
                        int code = respJson.optInt("code");
                        String msg = respJson.optString("msg");
                        if (HttpURLConnection.HTTP_OK == code){
                            result.setCode(200);
                            result.setMessage(msg);
                            // The flag is set only if this token is still the saved one. A newer
                            // token saved during the request therefore stays marked as not
                            // uploaded.
                            if (token.equals(configPrefs.getString("wa_sdk_push_device_token", ""))) {
                                configPrefs.saveBoolean("wa_sdk_token_uploaded", true);
                            }
                        } else {
                            result.setCode(400);
                            result.setMessage(TextUtils.isEmpty(msg) ? "Refresh token request error" : msg);
                        }
                    } else {
                        JSONObject respJson = new JSONObject(response);
                        int code = respJson.optInt("code");
                        String msg = respJson.optString("msg");
                        result.setCode(400);
                        result.setMessage(TextUtils.isEmpty(msg) ? "Refresh token request error: " + code : msg);
                    }
                } catch (IOException | JSONException e) {
                    result.setCode(400);
                    result.setMessage(e.toString());
                    LogUtil.e(LogTag.TAG, "WAPushApi--Refresh token error: " + LogUtil.getStackTrace(e));
                }
                // Cleared whatever the outcome, so the next onTokenRefresh can start a new upload.
                tokenRefreshing = false;
            }
        });
    }

    /**
     * Sends a "received" receipt for one message on the executor. retryTimes is 0 from
     * showNotification, or the stored count when replayed from the cache or a delayed retry. Every
     * outcome goes to retryReceivedReceipt, which clears the cache entry or schedules the next
     * attempt.
     */
    void sendReceipt(final String messageId, final int retryTimes){
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                WAResult result = new PushResult();
                // sign
                StringBuilder strBuilder = new StringBuilder();
                // Signed string is appId + appKey + SDK version + clientId + userId + messageId.
                strBuilder.append(WASdkProperties.getInstance().getSdkAppId()).append(WASdkProperties.getInstance().getSdkAppKey()).append(PushConstants.SDK_VERSION)
                        .append(WASdkProperties.getInstance().getClientId()).append(WASdkProperties.getInstance().getUserId()).append(messageId);

                String sign = null;
                try {
                    sign = WAUtil.getMD5Hex(strBuilder.toString());
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(LogTag.TAG, "WAPushApi--Notification receipt get sign string failed: " + LogUtil.getStackTrace(e));
                }
                LogUtil.d(LogTag.TAG, "WAPushApi--Notification receipt sign:" + sign);

                Map<String, Object> paramsMap = new TreeMap<>();
                paramsMap.put("sdkVer", PushConstants.SDK_VERSION);
                paramsMap.put("os", WASdkProperties.getInstance().getOS());
                paramsMap.put("clientId", WASdkProperties.getInstance().getClientId());
                paramsMap.put("userId", WASdkProperties.getInstance().getUserId());
                paramsMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
                paramsMap.put("msgId", messageId);
                paramsMap.put("osign", sign);

                try {
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(LogTag.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/push_message/send_receipt.do", paramsMap);
                    String response = httpResult.getResponseData();
                    LogUtil.d(LogTag.TAG, "WAPushApi--Notification receipt response data:" + response);
                    if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()){
                        JSONObject respJson = new JSONObject(response);
                        int code = respJson.optInt("code");
                        String msg = respJson.optString("msg");
                        if (HttpURLConnection.HTTP_OK == code){
                            result.setCode(200);
                            result.setMessage(msg);
                            retryReceivedReceipt(true, messageId, retryTimes);
                        } else {
                            result.setCode(400);
                            result.setMessage(msg==null ? "Notification receipt request error" : msg);
                            retryReceivedReceipt(false, messageId, retryTimes);
                        }
                    } else {
                        JSONObject respJson = new JSONObject(response);
                        int code = respJson.optInt("code");
                        String msg = respJson.optString("msg");
                        result.setCode(400);
                        result.setMessage(msg==null ? "Notification receipt request error: " + code : msg);
                        retryReceivedReceipt(false, messageId, retryTimes);
                    }
                } catch (IOException | JSONException e) {
                    result.setCode(400);
                    result.setMessage(e.toString());
                    LogUtil.e(LogTag.TAG, "WAPushApi--Notification receipt error: " + LogUtil.getStackTrace(e));
                    retryReceivedReceipt(false, messageId, retryTimes);
                }
            }
        });
    }

    /**
     * Resends every cached receipt once at init. An entry without "times" is treated as 1. An
     * entry whose value cannot be parsed is removed, and an entry with an empty value is left as
     * it is.
     */
    private void checkReceiptCache(final Context context){
        // retry received receipt
        if (null != receiptCachePrefs) {
            Map cachedMap = receiptCachePrefs.getAll();
            if (null != cachedMap && !cachedMap.isEmpty()){
                Iterator<Map.Entry<String, String>> it = cachedMap.entrySet().iterator();
                while (it.hasNext()){
                    Map.Entry<String, String> entry = it.next();
                    String jsonStr = entry.getValue();
                    if (!StringUtil.isEmpty(jsonStr)) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            String msgId = jsonObj.optString("messageId");
                            // The stored count becomes retryTimes, so the retry limit counts
                            // across process restarts. Entries stay cached until the resend
                            // succeeds or the limit is reached.
                            int times = jsonObj.optInt("times", 1);
                            sendReceipt(msgId, times);
                        } catch (JSONException e) {
                            LogUtil.e(LogTag.TAG, "WAPushApi--checkReceiptCache, Received receipt data parse error!");
                            receiptCachePrefs.remove(entry.getKey());
                        }
                    }
                }
            }
        }
        // retry opened receipt
        if (null != openedCachePrefs) {
            Map cachedMap = openedCachePrefs.getAll();
            if (null != cachedMap && !cachedMap.isEmpty()){
                Iterator<Map.Entry<String, String>> it = cachedMap.entrySet().iterator();
                while (it.hasNext()){
                    Map.Entry<String, String> entry = it.next();
                    String jsonStr = entry.getValue();
                    if (!StringUtil.isEmpty(jsonStr)) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            String msgId = jsonObj.optString("messageId");
                            String actionType = jsonObj.optString("actionType");
                            int times = jsonObj.optInt("times", 1);
                            confirmOpenedMessage(context, msgId, actionType, times);
                        } catch (JSONException e) {
                            LogUtil.e(LogTag.TAG, "WAPushApi--checkReceiptCache, Opened receipt data parse error!");
                            openedCachePrefs.remove(entry.getKey());
                        }
                    }
                }
            }
        }
    }

    /**
     * On success, the cached entry is removed. On failure with a network, the entry is stored with
     * times = retryTimes + 1 and resent after 1000*60*10 = 600000 ms (10 minutes), while
     * retryTimes is below 3. Starting from 0, that allows at most four sends. At 3 the entry is
     * dropped. With no network, the entry is stored with the same count and resent after the same
     * delay.
     */
    private void retryReceivedReceipt(boolean success, final String messageId, final int retryTimes){
        if (null != receiptCachePrefs && !StringUtil.isEmpty(messageId)) {
            if (success) {
                // The entry exists only if an earlier attempt failed, so a first-try success has
                // nothing to remove.
                if (receiptCachePrefs.contains(messageId)) {
                    receiptCachePrefs.remove(messageId);
                }
                return;
            }
            boolean hasNetwork = WANetworkManager.getInstance().isNetworkConnected();
            if (hasNetwork) {
                if (retryTimes < 3) {
                    try {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.putOpt("messageId", messageId);
                        jsonObj.putOpt("times", retryTimes + 1);
                        // Written before the delay, so the entry survives a process restart and
                        // init's checkReceiptCache can replay it.
                        receiptCachePrefs.saveString(messageId, jsonObj.toString());
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the retry if the entry was removed in the meantime, for
                                // example after a replay from init succeeded.
                                if (receiptCachePrefs.contains(messageId)) {
                                    sendReceipt(messageId, retryTimes + 1);
                                }
                            }
                        }, 1000 * 60 * 10);
                        return;
                    } catch (JSONException e) {
                        LogUtil.e(LogTag.TAG, "WAPushApi--onSendReceivedReceiptResult, package cache data error");
                    }
                    return;
                }
                // A failure at retryTimes 3 with a network ends the retries and discards the
                // receipt.
                if (receiptCachePrefs.contains(messageId)) {
                    receiptCachePrefs.remove(messageId);
                }
            } else {
                // Kept with the same count, so the delayed retry below (and the next init) finds it.
                receiptCachePrefs.saveString(messageId, "{\"messageId\":" + JSONObject.quote(messageId) + ",\"times\":" + retryTimes + "}");
                // Offline failures do not raise the count, so a long outage does not use up the
                // retry limit. For example, message "m1" failing offline at retryTimes 2 is stored
                // as {"messageId":"m1","times":2}.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (receiptCachePrefs.contains(messageId)) {
                            sendReceipt(messageId, retryTimes);
                        }
                    }
                }, 1000 * 60 * 10);
            }
        }
    }

    /**
     * Follows the same policy as retryReceivedReceipt, with actionType kept in the entry. Example:
     * a failure at retryTimes 0 with a network stores times 1 and calls confirmOpenedMessage again
     * with 1 after 600000 ms. Further failures give 2, then 3, and a failure at 3 removes the
     * entry. Retries use the context captured here.
     */
    private void retryOpenedReceipt(final Context context, boolean success, final String messageId, final String actionType, final int retryTimes){
        if (null != openedCachePrefs && !StringUtil.isEmpty(messageId)) {
            if (success) {
                if (openedCachePrefs.contains(messageId)) {
                    openedCachePrefs.remove(messageId);
                }
                return;
            }
            boolean hasNetwork = WANetworkManager.getInstance().isNetworkConnected();
            if (hasNetwork) {
                if (retryTimes < 3) {
                    try {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.putOpt("messageId", messageId);
                        jsonObj.putOpt("actionType", actionType);
                        jsonObj.putOpt("times", retryTimes + 1);
                        openedCachePrefs.saveString(messageId, jsonObj.toString());
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the retry if the entry was removed in the meantime, for
                                // example after a replay from init succeeded.
                                if (openedCachePrefs.contains(messageId)) {
                                    confirmOpenedMessage(context, messageId, actionType, retryTimes + 1);
                                }
                            }
                        }, 1000 * 60 * 10);
                        return;
                    } catch (JSONException e) {
                        LogUtil.e(LogTag.TAG, "WAPushApi--onSendReceivedReceiptResult, package cache data error");
                    }
                    return;
                }
                // A failure at retryTimes 3 with a network ends the retries and discards the open
                // report.
                if (openedCachePrefs.contains(messageId)) {
                    openedCachePrefs.remove(messageId);
                }
            } else {
                // Offline failures keep the same count. JSONObject.quote escapes the id and action
                // type so the stored value stays valid JSON.
                openedCachePrefs.saveString(messageId, "{\"messageId\":" + JSONObject.quote(messageId) + ",\"actionType\":"
                        + JSONObject.quote(actionType) + ",\"times\":" + retryTimes + "}");
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (openedCachePrefs.contains(messageId)) {
                            confirmOpenedMessage(context, messageId, actionType, retryTimes);
                        }
                    }
                }, 1000 * 60 * 10);
            }
        }
    }

    /**
     * Needs a non-empty data map, and every key and value in it must be a String, because each
     * entry is cast when copied into the Bundle. msgId, from, sentTime and collapseKey travel in
     * the click intent alongside the data.
     */
    private void showNotification(Context context, final String from, final String msgId, final long sendTime, final String collapseKey,
                                  final String title, final String body, String icon, String alertType, Map data, boolean needReceipt){
        LogUtil.d(LogTag.TAG, "WAPushApi-showNotification, Id: " + msgId + "From: " + from + "\nTitle: " + title + "\nBody: " + body);

        if (null == data || data.isEmpty()) {
            return;
        }
        LogUtil.d(LogTag.TAG, "WAPushApi-Message data payload: " + data);

        // actionType defaults to 2 when missing or not a number. For example, "abc" gives 2, and
        // "3" gives 3, which stops processing below.
        int actionType;
        try {
            String value = (String)data.get("actionType");
            actionType = StringUtil.isEmpty(value) ? 2 : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            actionType = 2;
            LogUtil.d(LogTag.TAG, "WAPushApi--Parse action type error");
        }
        // 使用firebase token后，需要验证firebase token
        if (3 == actionType) {
            LogUtil.d(LogTag.TAG, "WAPushApi-Received a message witch verify firebase token");
            return;
        }

        // The receipt is sent before the notification is built, starting at retryTimes 0. It is
        // skipped when msgId is empty or actionType is 5.
        if (needReceipt && !StringUtil.isEmpty(msgId) 
                && 5 != actionType){
            sendReceipt(msgId, 0);
        }

        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("msgId", msgId);
        bundle.putLong("sent_time", sendTime);
        bundle.putString("collapse_key", collapseKey);
        // Every data entry, including keys merged from extInfo, becomes a string extra, and a key
        // named like one of the four above overwrites it.
        for (Object o : data.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            bundle.putString( (String) entry.getKey(), (String) entry.getValue());
        }
        
        // Tapping the notification opens WAFirebaseClickActionActivity with the custom action and
        // the bundle as extras.
        Intent clickIntent = new Intent(context, WAFirebaseClickActionActivity.class);
        clickIntent.setAction("com.wa.sdk.push.intent.FIREBASE_CLICK_ACTION");
        clickIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        clickIntent.putExtras(bundle);

        PendingIntent contentIntent;
        // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used
        // there. Earlier versions use FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context, notificationCounter,
                    clickIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(context, notificationCounter,
                    clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        ApplicationInfo info = context.getApplicationInfo();
        int smallIconID  = info.icon;
        // The icon name from the message is looked up as a drawable in this app's package.
        // getIdentifier returns 0 when no such resource exists, and the app icon is used instead.
        if (!StringUtil.isEmpty(icon)) {
            smallIconID = context.getResources().getIdentifier(icon,
                    "drawable", context.getPackageName());
            if (smallIconID == 0) { // no icon resource found, use default
                LogUtil.e(LogTag.TAG, "WAPushApi-Icon resource named \"" + icon + "\" not found, use default icon");
                smallIconID  = info.icon;
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIconID)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true) // 自动取消通知，不需要手动删除
                .setContentIntent(contentIntent);
        // Optional: the accent color is applied only if the app defines a color resource with this
        // name.
        int notificationColor = context.getResources().getIdentifier("color_wa_push_notification", "color", context.getPackageName());
        if (0 != notificationColor) {
            builder.setColor(context.getColor(notificationColor));
        } else {
            LogUtil.e(LogTag.TAG, "WAPushApi-Color resource named \"color_wa_push_notification\" not found, use default color");
        }
        // An empty alertType uses all defaults, and "0" sets none. Otherwise bit 2 adds sound, bit
        // 4 vibration and bit 8 lights. For example, "6" is 2|4, giving sound and vibration, while
        // "1" sets no bit and passes 0. A non-numeric value falls back to all defaults.
        if (StringUtil.isEmpty(alertType)) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            try {
                int alertNum = Integer.valueOf(alertType);
                if (0 == alertNum) {
                    // nothing to do: No alert.
                } else {
                    int defaultType = 0;
                    if (2 == (alertNum & 2)) {
                        defaultType = Notification.DEFAULT_SOUND;
                    }
                    if (4 == (alertNum & 4)) {
                        defaultType |= Notification.DEFAULT_VIBRATE;
                    }
                    if (8 == (alertNum & 8)) {
                        defaultType |= Notification.DEFAULT_LIGHTS;
                    }
                    builder.setDefaults(defaultType);
                }
            } catch (NumberFormatException e) {
                LogUtil.e(LogTag.TAG, "WAPushApi-Parse alert type error:" + LogUtil.getStackTrace(e));
                builder.setDefaults(Notification.DEFAULT_ALL);
            }
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel, and that channel's settings decide sound
        // and vibration. It is created with low importance on every call; creating it again with
        // the same id does not change the importance it already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("wing_channel_01");
            NotificationChannel channel = new NotificationChannel("wing_channel_01",
                    "WING",
                    NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(channel);
        }
        // The current counter is the id, then it is incremented. Notifications therefore get ids
        // 0, 1, 2 and so on, and none replaces an earlier one in the same process.
        notificationManager.notify(notificationCounter++, builder.build());
    }

    /**
     * loggedIn becomes true only on code 200 with a non-null login result, and false on logout.
     * Other login codes leave it unchanged.
     */
    private WAUserObserver userObserver = new WAUserObserver(){
        @Override
        public void onLoginResult(int code, String message, WALoginResult loginResult) {
            if (200 == code){
                LogUtil.d(LogTag.TAG, "WAPushApi----onLoginSuccess");
                loggedIn = null != loginResult;
            }
        }

        @Override
        public void onLogout() {
            loggedIn = false;
        }
    };
}
