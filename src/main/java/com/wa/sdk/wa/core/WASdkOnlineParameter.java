/*
 * Fetches the SDK's remote client configuration over HTTP, keeps the latest successful result in
 * memory and in a shared-preferences file, and serves it back to the rest of the SDK. A single
 * lazily created instance holds that state. init must run first to open the preferences file.
 * After that, requestParameters (blocking) or loadParameters (a background task with a callback)
 * posts a signed request, parses the JSON reply and, only when the server code is 200, hands the
 * result to saveParameters. getClientParameter returns the in-memory copy, rebuilding it from
 * preferences through loadFromCache when none is held, so values survive process restarts.
 */
package com.wa.sdk.wa.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.PayAnalytics;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.core.model.WAParameterResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WASdkOnlineParameter {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static WASdkOnlineParameter instance;

    /**
     * Null until getClientParameter loads it from preferences or a successful request stores a new
     * result. saveParameters overwrites it on whichever thread ran the request, usually the
     * AsyncTask worker, and no lock guards it.
     */
    private WAParameterResult cachedResult = null;
    /**
     * Opened once by init on the application context. saveParameters and loadFromCache both read
     * or write through it.
     */
    private WASharedPrefHelper prefHelper;
    /**
     * Keeps init from reopening preferences, and makes loadFromCache return null before init has
     * run.
     */
    private boolean initialized = false;

    /**
     * The private constructor forces every caller through getInstance, so all of them share one
     * cache.
     */
    private WASdkOnlineParameter() {

    }

    /**
     * Lazily builds the singleton. The class-level lock makes the null check and the creation one
     * step, so concurrent first callers receive the same object.
     */
    public static WASdkOnlineParameter getInstance() {
        synchronized (WASdkOnlineParameter.class) {
            if (null == instance) {
                instance = new WASdkOnlineParameter();
            }

            return instance;
        }
    }

    /**
     * Only the first call takes effect; later calls with a different context are ignored. The
     * application context is used so the helper never keeps an Activity reachable.
     */
    public void init(Context context) {
        if (initialized) {
            return;
        }

        this.prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        initialized = true;
    }

    /**
     * Reads the stored agreement URL straight from preferences rather than from cachedResult. It
     * returns an empty string before init, or when no successful request has saved one yet.
     */
    public String getUserAgreementUrl() {
        if (null == prefHelper) {
            return "";
        }

        return prefHelper.getString("wa_sdk_user_agreement_url", "");
    }

    /**
     * Compares the publisher alias of the held or preference-loaded parameters with "f5". A
     * missing stored alias falls back to the default in loadFromCache, so the answer stays false
     * until a server reply sets that alias.
     */
    public boolean isF5Publisher() {
        WAParameterResult result = getClientParameter();
        return "f5".equals(result.getPublisherAlias());
    }

    /**
     * Performs the network call synchronously on the calling thread, so it must run off the
     * Android main thread, as FetchParametersTask does. It always returns a non-null result. That
     * result carries the server's code and msg when the HTTP status is 200, and code 400 with an
     * explanatory message for any other status, I/O error or unparsable body.
     */
    public WAParameterResult requestParameters() {
        WAParameterResult result = new WAParameterResult();

        // The signature input joins app id, app key, client id, OS, SDK version, the two fixed
        // "android" values and channel, in that order. The app key goes into the hash but is not
        // among the posted parameters. Changing the order or any piece changes the resulting sign.
        String maxString = new StringBuilder()
                .append(WASdkProperties.getInstance().getSdkAppId())
                .append(WASdkProperties.getInstance().getSdkAppKey())
                .append(WASdkProperties.getInstance().getClientId())
                .append(WASdkProperties.getInstance().getOS())
                .append(WASdkVersion.SDK_VER)
                .append("androidandroid")
                .append(WASdkProperties.getInstance().getChannel())
                .toString();
        // If MD5 is unavailable, the exception is only printed and sign stays null; the request is
        // still sent with that null osign.
        String sign = null;
        try {
            sign = WAUtil.getMD5Hex(maxString);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        LogUtil.v(SdkConstants.logTag, "WASdkOnlineParameter--sign:" + sign);

        // A TreeMap keeps the parameters sorted by key, so iterating over them for the post body
        // and the log line always follows key order.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("appId", WASdkProperties.getInstance().getSdkAppId());
        params.put("clientId", WASdkProperties.getInstance().getClientId());
        params.put("os", WASdkProperties.getInstance().getOS());
        params.put("sdkVer", WASdkVersion.SDK_VER);
        params.put("cpsChannel", WASdkProperties.getInstance().getChannel());
        params.put("sdkType", "android");
        params.put("runPlatform", "android");
        params.put("osign", sign);
        try {

            String reportUrl = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v6/config/client.do";
            // Outside debug mode the request goes to the SDK logcat instead
            if (!LogUtil.isDebugMode()) {
                WALogcat.logMessage(3, SdkConstants.logTag, "HttpRequest-POST\nUrl: " + reportUrl + "\nParams: " + HttpRequest.getParamsString(params, true, true));
            }
            // Blocks until the server answers. An IOException here or while reading goes to the
            // catch below and yields code 400.
            HttpResult<String> response = HttpRequest.httpPostRequest(SdkConstants.logTag, reportUrl, params);

            String responseData = response.getResponseData();
            if (!LogUtil.isDebugMode()) {
                WALogcat.logMessage(3, SdkConstants.logTag, "HttpRequest-POST\nUrl: " + reportUrl + "\nResp-Data:" + responseData);
            }
            // Only bodies with HTTP status 200 are mapped. The JSON code field is a separate
            // application-level status, and the config fields are read and saved only when it is
            // also 200. With HTTP 200 and any other code, the result carries the server's code and
            // msg, while stored preferences and cachedResult stay as they were.
            if (HttpURLConnection.HTTP_OK == response.getResponseCode()) {
                JSONObject responseJson = new JSONObject(responseData);
                int retCode = responseJson.optInt("code");
                result.setCode(retCode);
                result.setMessage(responseJson.optString("msg"));
                if (200 == retCode) {
                    result.setFbSecretKey(responseJson.optString("fbSecretKey"));
                    result.setAfadAppKey(responseJson.optString("afadAppKey"));
                    result.setAfadChannelId(responseJson.optString("afadChannelId"));
                    result.setRycadChannelId(responseJson.optString("rycadChannelId"));
                    result.setEnableExtend(responseJson.optBoolean("enableExtend"));
                    // Hot patching counts as enabled only for the integer 1; a missing key or any
                    // other number gives false.
                    result.setEnableHotPatch(1 == responseJson.optInt("enableHotPatch", 0));
                    result.setReorderLimitTime(responseJson.optInt("reorderLimitTime", 3));
                    result.setPaymentReportTime(responseJson.optInt("paymentReportTime", 15));
                    // The reply gives the heartbeat interval in seconds, and the result holds
                    // milliseconds: the default 90 becomes 90000, and a reply of 30 becomes 30000.
                    result.setHeartBeatTime(responseJson.optInt("heartbeatIntervalTime", 90) * 1000);

                    result.setCpsDownloadUrl(responseJson.optString("cpsDownloadUrl"));
                    result.setEnableNewAccount(responseJson.optInt("enableNewAccount", 1));
                    result.setEnableChangeAccount(responseJson.optInt("enableChangeAccount", 1));
                    result.setIsTestDevice(responseJson.optInt("isTestDevice", 0));
                    result.setUploadPurchaseLog(responseJson.optInt("uploadPurchaseLog", 0));
                    result.setUserAgreementUrl(responseJson.optString("userAgreementUrl", ""));
                    int cacheExpiredTime = responseJson.optInt("adVideoCacheExpiredTime", 24);
                    result.setAdVideoCacheExpiredTime(cacheExpiredTime);
                    int cacheCount = responseJson.optInt("adVideoCacheCount", 3);
                    // Clamps the ad video cache count to a minimum of 3: a reply of 1 or 0 becomes
                    // 3, while 5 stays 5.
                    cacheCount = cacheCount < 3 ? 3 : cacheCount;
                    result.setAdVideoCacheCount(cacheCount);
                    result.setHwGamePublicKey(responseJson.optString("hwGamePublicKey", ""));
                    result.setHwPayRsaPublic(responseJson.optString("hwPayRsaPublic", ""));
                    result.setEnableBindAccount(responseJson.optInt("enableBindAccount", 1));
                    result.setEnableUnbindAccount(responseJson.optInt("enableUnbindAccount", 1));
                    result.setPrivacyUpdateTime(responseJson.optString("privacyUpdateTime"));
                    result.setPrivacyUrl(responseJson.optString("privacyUrl"));
                    result.setChildPrivacyUrl(responseJson.optString("childPrivacyUrl"));
                    result.setUserPolicyUrl(responseJson.optString("userPolicyUrl"));
                    result.setUserCenterStatusV2(responseJson.optInt("userCenterStatusV2"));
                    result.setIsOpenGameReview(responseJson.optInt("isOpenGameReview"));
                    result.setMobileCountry(responseJson.optString("mobile_country",""));
                    result.setLoginRna(responseJson.optInt("loginRna"));
                    result.setPaymentRna(responseJson.optInt("paymentRna"));
                    result.setAutoGuestLogin(responseJson.optInt("autoGuestLogin", 1));
                    result.setGuestLoginBindAlert(responseJson.optInt("guestLoginBindAlert", 0));
                    result.setIsRechargeCenterPay(responseJson.optInt("isRechargeCenterPay", 0));
                    result.setRechargeCenterIcon(responseJson.optString("rechargeCenterIcon", ""));
                    result.setIsOpenAccountDelete(responseJson.optInt("isOpenAccountDelete", 0));
                    result.setAccountDeleteBufferDays(responseJson.optInt("accountDeleteBufferDays", 15));
                    result.setDeletingAccountRemind(responseJson.optInt("deletingAccountRemind", 0));
                    // When the reply omits this key, a fixed protocol URL is used. loadFromCache
                    // reads with the same default, so both paths agree.
                    result.setDeleteAccountProtocolURL(responseJson.optString("deleteAccountProtocolURL", "https://cdn.example/privacy/cancellation_agreement_en.html"));
                    result.setOpenUrl(responseJson.optString("openUrl", ""));
                    result.setPlatformGameId(responseJson.optString("platformGameId", ""));
                    result.setFloatingPageUrl(responseJson.optString("floatingPageUrl", ""));
                    result.setFloatingPageSwitch(responseJson.optInt("floatingPageSwitch", 0));
                    result.setFloatingPageControl(responseJson.optInt("floatingPageControl", 0));
                    result.setFloatingPageAutoOpen(responseJson.optInt("floatingPageAutoOpen", 0));
                    result.setFloatingPageRefreshAutoOpen(responseJson.optString("floatingPageRefreshAutoOpen", ""));
                    result.setPlatformPackageType(responseJson.optInt("platformPackageType", 0));
                    result.setPlatformLoginUrl(responseJson.optString("platformLoginUrl", ""));
                    // Publisher and alias fall back to the same fixed values as in loadFromCache,
                    // so isF5Publisher answers the same way whether the key was absent online or
                    // never stored.
                    result.setPublisher(responseJson.optString("publisher", "GHW"));
                    result.setPublisherAlias(responseJson.optString("publisherAlias", "ghg"));
                    result.setConsentNoticeId(responseJson.optString("consentNoticeId", ""));
                    result.setIsOpenKefu(responseJson.optInt("isOpenKefu"));
                    result.setIsOpenKefuV2(responseJson.optInt("isOpenKefuV2"));
                    result.setKefuEntranceId(responseJson.optString("kefuEntranceId"));
                    result.setKefuGameReviewEntranceId(responseJson.optString("kefuGameReviewEntranceId"));
                    result.setAiHelpAppIdAndroid(responseJson.optString("aiHelpAppIdAndroid", ""));
                    result.setAiHelpDomain(responseJson.optString("aiHelpDomain", ""));
                    result.setIsOpenEventSend(responseJson.optInt("isOpenEventSend",0));
                    result.setKeyLevels(responseJson.optString("keyLevels",""));
                    result.setFbPermission(responseJson.optString("fbPermission", ""));
                    result.setAfTemplateId(responseJson.optString("oneLinkTemplateId", ""));
                    result.setLandscapeGameFloatingDirection(responseJson.optInt("landscapeGameFloatingDirection", 0));
                    result.setRechargeCenterPayMethod(responseJson.optInt("rechargeCenterPayMethod", 1));
                    result.setPassStatus(responseJson.optInt("passStatus",0));
                    result.setPassGuideMode(responseJson.optInt("passGuideMode",0));
                    result.setPassPageGoto(responseJson.optString("passPageGoto",""));
                    // Saving happens only inside the code-200 branch, so a failed or rejected
                    // request never overwrites the previously stored configuration.
                    this.saveParameters(result);
                }

            } else {
                // For any other HTTP status, the body is still parsed as JSON to report the
                // server's code and msg, but the result code is forced to 400. For example, status
                // 500 with code 501 and msg x gives code 400 and message "Http request error:
                // 501--x". A non-JSON error body throws JSONException and is handled by the catch
                // instead.
                JSONObject responseJson = new JSONObject(responseData);
                int retCode = responseJson.optInt("code");
                String retMsg = responseJson.optString("msg");
                result.setCode(400);
                result.setMessage("Http request error: " + retCode + "--" + retMsg);
            }
        } catch (IOException | JSONException e) {
            result.setCode(400);
            result.setMessage(e.toString());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Loads from preferences only while no result is held. Before init, loadFromCache returns
     * null, so this method returns null and tries again on the next call. After a successful
     * request, it returns that request's result object directly.
     */
    public WAParameterResult getClientParameter() {
        if (null == cachedResult) {
            cachedResult = loadFromCache();
        }

        return cachedResult;
    }

    /**
     * Runs on whichever thread called requestParameters, normally the AsyncTask worker. It assumes
     * init has run, since prefHelper is used without a null check. The memory cache is replaced
     * first, then each field is written under the key that loadFromCache reads, so a new field
     * needs matching keys in both methods.
     */
    private void saveParameters(final WAParameterResult parameterResult) {
        this.cachedResult = parameterResult;

        prefHelper.saveString("wa_sdk_fb_secret_key", parameterResult.getFbSecretKey());
        prefHelper.saveBoolean("wa_sdk_enable_extend", parameterResult.isEnableExtend());
        prefHelper.saveBoolean("wa_sdk_enable_patch", parameterResult.isEnableHotPatch());
        prefHelper.saveInt("wa_sdk_pay_order_delay", parameterResult.getReorderLimitTime());
        prefHelper.saveInt("wa_sdk_payment_report_time", parameterResult.getPaymentReportTime());
        prefHelper.saveInt("wa_sdk_track_heartbeat_time", parameterResult.getHeartBeatTime());

        // The download URL key carries the current channel as a suffix, so each channel keeps its
        // own value; loadFromCache builds the same key.
        prefHelper.saveString("wa_sdk_cps_download_url_" + WASdkProperties.getInstance().getChannel(), parameterResult.getCpsDownloadUrl());
        prefHelper.saveInt("wa_sdk_am_new_account_switch", parameterResult.getEnableNewAccount());
        prefHelper.saveInt("wa_sdk_am_change_account_switch", parameterResult.getEnableChangeAccount());
        prefHelper.saveInt("wa_sdk_is_test_device", parameterResult.getIsTestDevice());
        prefHelper.saveInt("wa_sdk_upload_purchase_log", parameterResult.getUploadPurchaseLog());
        // Empty or missing URL strings are stored as empty strings, matching the empty default
        // that getUserAgreementUrl and loadFromCache read back.
        prefHelper.saveString("wa_sdk_user_agreement_url", StringUtil.isEmpty(parameterResult.getUserAgreementUrl()) ? "" : parameterResult.getUserAgreementUrl());
        prefHelper.saveInt("wa_sdk_ad_video_cache_expired_time", parameterResult.getAdVideoCacheExpiredTime());
        prefHelper.saveInt("wa_sdk_ad_video_cache_count", parameterResult.getAdVideoCacheCount());
        prefHelper.saveInt("wa_sdk_enable_bind_account", parameterResult.getEnableBindAccount());
        prefHelper.saveInt("wa_sdk_enable_unbind_account", parameterResult.getEnableUnbindAccount());
        prefHelper.saveString("online_privacy_and_cookie_policy",
                StringUtil.isEmpty(parameterResult.getPrivacyUrl()) ? "" : parameterResult.getPrivacyUrl());
        prefHelper.saveString("online_user_policy_url",
                StringUtil.isEmpty(parameterResult.getUserPolicyUrl()) ? "" : parameterResult.getUserPolicyUrl());
        prefHelper.saveString("online_child_policy_url",
                StringUtil.isEmpty(parameterResult.getChildPrivacyUrl()) ? "" : parameterResult.getChildPrivacyUrl());
        prefHelper.saveString("online_privacy_and_cookie_policy_time",
                StringUtil.isEmpty(parameterResult.getPrivacyUpdateTime()) ? "" : parameterResult.getPrivacyUpdateTime());
        prefHelper.saveInt("wa_sdk_user_center_status", parameterResult.getUserCenterStatusV2());
        prefHelper.saveInt("wa_sdk_game_review_switch", parameterResult.getIsOpenGameReview());
        prefHelper.saveString("wa_sdk_mobile_country", parameterResult.getMobileCountry());
        prefHelper.saveInt("sp_key_login_real_name_auth_switch", parameterResult.getLoginRna());
        prefHelper.saveInt("sp_key_payment_real_name_auth_switch", parameterResult.getPaymentRna());
        prefHelper.saveInt("sp_key_anonymous_auto_login_switch", parameterResult.getAutoGuestLogin());
        prefHelper.saveInt("sp_key_anonymous_login_bind_alert_switch", parameterResult.getGuestLoginBindAlert());
        prefHelper.saveInt("sp_key_is_recharge_center_pay", parameterResult.getIsRechargeCenterPay());
        prefHelper.saveString("sp_key_recharge_center_icon", parameterResult.getRechargeCenterIcon());
        prefHelper.saveInt("sp_key_is_open_account_delete", parameterResult.getIsOpenAccountDelete());
        prefHelper.saveInt("sp_key_account_delete_buffer_days", parameterResult.getAccountDeleteBufferDays());
        prefHelper.saveInt("sp_key_deleting_account_remind", parameterResult.getDeletingAccountRemind());
        prefHelper.saveString("sp_key_delete_account_protocol_url", parameterResult.getDeleteAccountProtocolURL());
        prefHelper.saveString("sp_key_open_url", parameterResult.getOpenUrl());
        prefHelper.saveString("sp_key_platform_game_id", parameterResult.getPlatformGameId());
        prefHelper.saveString("sp_key_floating_page_url", parameterResult.getFloatingPageUrl());
        prefHelper.saveInt("sp_key_floating_page_switch", parameterResult.getFloatingPageSwitch());
        prefHelper.saveInt("sp_key_floating_page_control", parameterResult.getFloatingPageControl());
        prefHelper.saveInt("sp_key_floating_page_auto_open", parameterResult.getFloatingPageAutoOpen());
        prefHelper.saveString("sp_key_floating_page_refresh_auto_open", parameterResult.getFloatingPageRefreshAutoOpen());
        prefHelper.saveInt("sp_key_platform_package_type", parameterResult.getPlatformPackageType());
        prefHelper.saveString("sp_key_platform_login_url", parameterResult.getPlatformLoginUrl());
        prefHelper.saveString("sp_key_publisher",parameterResult.getPublisher());
        prefHelper.saveString("sp_key_publisher_alias",parameterResult.getPublisherAlias());
        prefHelper.saveString("sp_key_consent_notice_id", parameterResult.getConsentNoticeId());
        prefHelper.saveInt("wa_sdk_customer_service_switch", parameterResult.getIsOpenKefu());
        prefHelper.saveInt("wa_sdk_customer_service_switch_v2", parameterResult.getIsOpenKefuV2());
        prefHelper.saveString("wa_sdk_customer_service_entrance_id", parameterResult.getKefuEntranceId());
        prefHelper.saveString("wa_sdk_game_review_kefu_entrance_id", parameterResult.getKefuGameReviewEntranceId());
        prefHelper.saveString("sp_key_aihelp_appid", parameterResult.getAiHelpAppIdAndroid());
        prefHelper.saveString("sp_key_aihelp_domain", parameterResult.getAiHelpDomain());
        prefHelper.saveInt("sp_key_is_open_event_send",parameterResult.getIsOpenEventSend());
        prefHelper.saveString("sp_key_key_levels",parameterResult.getKeyLevels());
        prefHelper.saveString("sp_key_fb_permissions", parameterResult.getFbPermission());
        prefHelper.saveString("sp_key_af_template_id", parameterResult.getAfTemplateId());
        prefHelper.saveInt("SP_KEY_FLOATING_DIRECTION", parameterResult.getLandscapeGameFloatingDirection());
        prefHelper.saveInt("sp_key_recharge_center_pay_method", parameterResult.getRechargeCenterPayMethod());
        prefHelper.saveInt("sp_key_pass_status", parameterResult.getPassStatus());
        prefHelper.saveInt("sp_key_pass_guide_mode", parameterResult.getPassGuideMode());
        prefHelper.saveString("sp_key_pass_page_go", parameterResult.getPassPageGoto());


        // The two hw keys go into WASdkProperties rather than preferences, and only when
        // non-empty, so an empty reply keeps any value set earlier. loadFromCache reads them back
        // from the same properties.
        if (!StringUtil.isEmpty(parameterResult.getHwGamePublicKey())) {
            WASdkProperties.getInstance().addProperty("hwGamePublicKey", parameterResult.getHwGamePublicKey());
        }

        if (!StringUtil.isEmpty(parameterResult.getHwPayRsaPublic())) {
            WASdkProperties.getInstance().addProperty("hwPayRsaPublic", parameterResult.getHwPayRsaPublic());
        }

        // Turn on debug mode for test devices, unless it is already set
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!WASdkProperties.getInstance().isDebugMode()) {
                WACoreProxy.setDebugMode(parameterResult.getIsTestDevice() == 1);
            }
        });
    }

    /**
     * Asynchronous entry point. AsyncTask must be started from the main thread, and the callback
     * is invoked there. execute uses AsyncTask's default serial executor, so this task queues
     * behind other tasks on that executor.
     */
    public void loadParameters(final WACallback callback) {
        new FetchParametersTask(callback).execute();
    }

    /**
     * Bridges requestParameters to WACallback: the blocking request runs in doInBackground, and
     * the outcome is delivered on the main thread in onPostExecute.
     */
    private class FetchParametersTask extends AsyncTask<String, Integer, WAParameterResult> {
        /**
         * May be null. Every use is null-checked, so a load without a listener is allowed.
         */
        private WACallback callback;
        public FetchParametersTask(WACallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected WAParameterResult doInBackground(String... params) {
            return requestParameters();
        }

        @Override
        protected void onPostExecute(WAParameterResult parameterResult) {
            super.onPostExecute(parameterResult);
            // Code 200 here only comes from requestParameters after the parameters were saved. Any
            // other code, including the forced 400, goes to onError with the result and a null
            // fourth argument.
            if (!this.isCancelled()) {

                if (parameterResult.getCode() == 200) {
                    if (null != callback) {
                        callback.onSuccess(parameterResult.getCode(), parameterResult.getMessage(), parameterResult);
                    }

                    // Runs after the callback, whether or not one was given, once fresh parameters
                    // are stored and cached.
                    PayAnalytics.getInstance().onParametersLoaded();
                }else {
                    if (null != callback) {
                        callback.onError(parameterResult.getCode(), parameterResult.getMessage(), parameterResult, null);
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (null != callback) {
                callback.onCancel();
            }
        }
    }

    /**
     * Rebuilds a result from preferences, returning null before init. Each default applies only
     * when a key was never stored. Some defaults differ from those used when parsing a reply:
     * reorder limit and payment report time default to 0 here, versus 3 and 15 online, and
     * enable-extend defaults to true here, versus false for a missing reply field.
     */
    private WAParameterResult loadFromCache() {
        if (!initialized) {
            return null;
        }

        WAParameterResult result = new WAParameterResult();
        result.setFbSecretKey(prefHelper.getString("wa_sdk_fb_secret_key", ""));
        result.setEnableExtend(prefHelper.getBoolean("wa_sdk_enable_extend", true));
        result.setEnableHotPatch(prefHelper.getBoolean("wa_sdk_enable_patch", true));
        result.setReorderLimitTime(prefHelper.getInt("wa_sdk_pay_order_delay", 0));
        result.setPaymentReportTime(prefHelper.getInt("wa_sdk_payment_report_time", 0));
        // The stored heartbeat is already in milliseconds, so the default is written as 90 * 1000
        // to match the converted value that saveParameters writes.
        result.setHeartBeatTime(prefHelper.getInt("wa_sdk_track_heartbeat_time", 90 * 1000));

        result.setCpsDownloadUrl(prefHelper.getString("wa_sdk_cps_download_url_" + WASdkProperties.getInstance().getChannel(), ""));
        result.setEnableNewAccount(prefHelper.getInt("wa_sdk_am_new_account_switch", 1));
        result.setEnableChangeAccount(prefHelper.getInt("wa_sdk_am_change_account_switch", 1));
        result.setIsTestDevice(prefHelper.getInt("wa_sdk_is_test_device", 0));
        result.setUploadPurchaseLog(prefHelper.getInt("wa_sdk_upload_purchase_log", 0));
        result.setUserAgreementUrl(prefHelper.getString("wa_sdk_user_agreement_url", ""));
        result.setAdVideoCacheExpiredTime(prefHelper.getInt("wa_sdk_ad_video_cache_expired_time", 24));
        result.setAdVideoCacheCount(prefHelper.getInt("wa_sdk_ad_video_cache_count", 3));
        // These two come from WASdkProperties, where saveParameters puts them, not from
        // preferences, so they reflect whatever the properties hold at call time.
        result.setHwGamePublicKey(WASdkProperties.getInstance().getProperty("hwGamePublicKey"));
        result.setHwPayRsaPublic(WASdkProperties.getInstance().getProperty("hwPayRsaPublic"));
        result.setEnableBindAccount(prefHelper.getInt("wa_sdk_enable_bind_account", 1));
        result.setEnableUnbindAccount(prefHelper.getInt("wa_sdk_enable_unbind_account", 1));

        result.setUserCenterStatusV2(prefHelper.getInt("wa_sdk_user_center_status", 0));
        result.setIsOpenGameReview(prefHelper.getInt("wa_sdk_game_review_switch", 0));
        result.setMobileCountry(prefHelper.getString("wa_sdk_mobile_country", ""));
        result.setLoginRna(prefHelper.getInt("sp_key_login_real_name_auth_switch", 0));
        result.setPaymentRna(prefHelper.getInt("sp_key_payment_real_name_auth_switch", 0));
        result.setAutoGuestLogin(prefHelper.getInt("sp_key_anonymous_auto_login_switch", 1));
        result.setGuestLoginBindAlert(prefHelper.getInt("sp_key_anonymous_login_bind_alert_switch", 0));
        result.setIsRechargeCenterPay(prefHelper.getInt("sp_key_is_recharge_center_pay", 0));
        result.setRechargeCenterIcon(prefHelper.getString("sp_key_recharge_center_icon", ""));
        result.setIsOpenAccountDelete(prefHelper.getInt("sp_key_is_open_account_delete", 0));
        result.setAccountDeleteBufferDays(prefHelper.getInt("sp_key_account_delete_buffer_days", 15));
        result.setDeletingAccountRemind(prefHelper.getInt("sp_key_deleting_account_remind", 0));
        result.setDeleteAccountProtocolURL(prefHelper.getString("sp_key_delete_account_protocol_url", "https://cdn.example/privacy/cancellation_agreement_en.html"));
        result.setOpenUrl(prefHelper.getString("sp_key_open_url", ""));
        result.setPlatformGameId(prefHelper.getString("sp_key_platform_game_id", ""));
        result.setFloatingPageUrl(prefHelper.getString("sp_key_floating_page_url", ""));
        result.setFloatingPageSwitch(prefHelper.getInt("sp_key_floating_page_switch", 0));
        result.setFloatingPageControl(prefHelper.getInt("sp_key_floating_page_control", 0));
        result.setFloatingPageAutoOpen(prefHelper.getInt("sp_key_floating_page_auto_open", 0));
        result.setFloatingPageRefreshAutoOpen(prefHelper.getString("sp_key_floating_page_refresh_auto_open", ""));
        result.setPlatformPackageType(prefHelper.getInt("sp_key_platform_package_type", 0));
        result.setPlatformLoginUrl(prefHelper.getString("sp_key_platform_login_url", ""));
        result.setPublisher(prefHelper.getString("sp_key_publisher","GHW"));
        result.setPublisherAlias(prefHelper.getString("sp_key_publisher_alias","ghg"));
        result.setConsentNoticeId(prefHelper.getString("sp_key_consent_notice_id", ""));
        result.setIsOpenKefu(prefHelper.getInt("wa_sdk_customer_service_switch", 0));
        result.setIsOpenKefuV2(prefHelper.getInt("wa_sdk_customer_service_switch_v2", 0));
        result.setKefuEntranceId(prefHelper.getString("wa_sdk_customer_service_entrance_id", ""));
        result.setKefuGameReviewEntranceId(prefHelper.getString("wa_sdk_game_review_kefu_entrance_id", ""));
        result.setAiHelpAppIdAndroid(prefHelper.getString("sp_key_aihelp_appid", ""));
        result.setAiHelpDomain(prefHelper.getString("sp_key_aihelp_domain", ""));
        result.setIsOpenEventSend(prefHelper.getInt("sp_key_is_open_event_send",0));
        result.setKeyLevels(prefHelper.getString("sp_key_key_levels",""));
        result.setFbPermission(prefHelper.getString("sp_key_fb_permissions", ""));
        result.setAfTemplateId(prefHelper.getString("sp_key_af_template_id", ""));
        result.setLandscapeGameFloatingDirection(prefHelper.getInt("SP_KEY_FLOATING_DIRECTION", 0));
        result.setRechargeCenterPayMethod(prefHelper.getInt("sp_key_recharge_center_pay_method", 1));
        result.setPassStatus(prefHelper.getInt("sp_key_pass_status", 0));
        result.setPassGuideMode(prefHelper.getInt("sp_key_pass_guide_mode", 0));
        result.setPassPageGoto(prefHelper.getString("sp_key_pass_page_go", ""));

        return result;
    }
}
