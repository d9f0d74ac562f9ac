/*
 * Starts the SDK's subsystems from one Activity and serves its core calls. initialize runs the
 * core manager, logging, event tracking, login, account, invite-reward, lifecycle, floating web
 * and invite managers in a fixed sequence. Online parameters load through the WASdkOnlineParameter
 * singleton, either asynchronously with the outcome relayed to a caller callback or as a blocking
 * request. The privacy URL, privacy update time, open URL and client ID are read from the
 * "wa_sdk_config" shared preferences, and the client ID is generated and written there on first
 * use.
 */
package com.wa.sdk.wa.core;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAActivityLifecycleUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.CoreManager;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.InviteManager;
import com.wa.sdk.wa.InviteRewardManager;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WebDialog;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.track.EventTracker;
import com.wa.sdk.wa.user.AccountManager;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.floating.FloatingWebManager;

import java.security.NoSuchAlgorithmException;

public class WASdkCore extends WAICore {

    @Override
    public void initialize(Activity activity) {
        //sdk version init
        WASdkVersion.SDK_VER = "5.3.0_WINGA5.3.0";
        // logTag is built from SDK_VER, so SDK_VER must be assigned first; later log calls in this
        // class use this tag.
        SdkConstants.logTag = "WASDK_" + WASdkVersion.SDK_VER;
        // CoreManager is initialized before any of the subsystem managers below.
        CoreManager.getInstance().init(activity);

        // debug log
        WALogcat.getInstance().start(activity);

        // tracker
        EventTracker.getInstance().start(activity);

        // user
        WASdkLogin.getInstance().initialize(activity);
        AccountManager.getInstance().initialize(activity);

        // Invite Reward
        InviteRewardManager.getInstance().init(activity);

        // debug log
        WALogcat.getInstance().setAutoShow(WASdkProperties.getInstance().isDebugMode());

        WAActivityLifecycleUtil.getInstance().init(activity);

        FloatingWebManager.getInstance().init(activity);

		//Invite Manager
        InviteManager.getInstance().initialize();
    }

    @Override
    public void loadParameterAsync(Context context, final WACallback<Void> callback) {
        WASdkOnlineParameter.getInstance().init(context);
        // The loaded WAParameterResult is not passed on: the caller's callback receives only the
        // code and message with a null result, and every path checks that callback for null.
        WASdkOnlineParameter.getInstance().loadParameters(new WACallback<WAParameterResult>() {
            @Override
            public void onSuccess(int code, String msg, WAParameterResult result) {
                handleSuccess(code, msg, result);
            }

            @Override
            public void onError(int code, String msg, WAParameterResult result, Throwable e) {
                handleError(code, msg, result, e);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            private void handleSuccess(int code, String msg, WAParameterResult result) {
                if (callback != null) {
                    callback.onSuccess(code, msg, null);
                }
            }

            private void handleError(int code, String msg, WAParameterResult result, Throwable e) {
                if (callback != null) {
                    callback.onError(code, msg, null, e);
                }
            }
        });
    }

    @Override
    public boolean loadOnlineParameterAndWaite() {
        // Blocks on requestParameters and reports true only when the code is exactly 200; any
        // other code gives false.
        return WASdkOnlineParameter.getInstance().requestParameters().getCode() == 200;
    }

    @Override
    public String getPrivacyUpdateTime(Context context) {
        // Returns an empty string when no update time has been stored yet.
        WASharedPrefHelper spHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        return spHelper.getString("online_privacy_and_cookie_policy_time", "");
    }

    @Override
    public String getPrivacyUrl(Context context) {
        WASharedPrefHelper spHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        return spHelper.getString("online_privacy_and_cookie_policy", "");
    }

    @Override
    public String getClientId(Context context) {
        WASharedPrefHelper spHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        // A stored ID is returned unchanged, so the client ID stays stable once saved.
        String clientId = spHelper.getString("wa_sdk_client_id", "");
        if (StringUtil.isEmpty(clientId)) {
            String deviceId = WAUtil.getAndroidId(context);
            try {
                // An empty Android ID or one equal to this fixed value uses the device fingerprint
                // instead; any other ID is replaced by its MD5 hex.
                if ("9774d56d682e549c".equals(deviceId) || StringUtil.isEmpty(deviceId)) {
                    clientId = buildDeviceFingerprint(context);
                } else {
                    clientId = WAUtil.getMD5Hex(deviceId);
                }
            } catch (NoSuchAlgorithmException e) {
                clientId = buildDeviceFingerprint(context);
            }
            // Saving here means later calls skip generation and return the same value.
            spHelper.saveString("wa_sdk_client_id", clientId);
        }
        return clientId;
    }

    /**
     * Fallback client ID built from device properties:
     * middle 16 chars of MD5(osVersion, buildInfo, storageSize)
     * + middle 16 chars of MD5(buildTime, countryCode, language, deviceName, simOperator)
     */
    private String buildDeviceFingerprint(Context context) {
        String osVersion = WAUtil.getClientOsVersion() + WAUtil.getClientOsVersionName();
        String buildInfo = WAUtil.getClientBoard() + WAUtil.getClientDevice() + WAUtil.getClientBuildId() + WAUtil.getClientBrand() + WAUtil.getClientModel();
        String storageSize = WAUtil.getStorageSize(context);
        long time = WAUtil.getClientBuildTime();
        String countryCode = WAUtil.getCurrentCountryCode();
        String language = WAUtil.getCurrentLanguage(context);
        String deviceName = WAUtil.getDeviceName();
        String simOperator = WAUtil.getSimOperator(context);

        try {
            String part1 = WAUtil.getMD5Hex(osVersion + buildInfo + storageSize);
            // time is a long, so the concatenation turns it into decimal text before the other
            // strings are appended.
            String part2 = WAUtil.getMD5Hex(time + countryCode + language + deviceName + simOperator);
            // For a 32-character hex digest, substring(8, 24) keeps characters 8 through 23,
            // giving 16 characters per part and a 32-character result.
            return part1.substring(8, 24) + part2.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.logTag, LogUtil.getStackTrace(e));
        }
        // Reached only when hashing fails, so the caller receives an empty string.
        return "";
    }

    @Override
    public void showPrivacyUI(final Context context, final WACallback<WAResult> callback) {
        WebDialog dialog = new WebDialog(context);
        dialog.setCallback(callback);
        // The page URL comes from getPrivacyUrl and is empty if no privacy URL has been stored.
        dialog.showPage(
                context.getString(R.string.privacy_and_cookie_policy),
                getPrivacyUrl(context)
        );
    }

	@Override
    public void setDebugMode(boolean isDebug) {
        WALogcat.getInstance().setAutoShow(isDebug);
        // Also switches WebView contents debugging, which applies to every WebView in the app
        // process.
        WebView.setWebContentsDebuggingEnabled(isDebug);
    }

    @Override
    public void reportInstallCampaign(Context context) {
        LogTag.getInstance().reportInstallCampaign(context);
    }

    @Override
    public void showOpenUrl(final Context context, final WACallback<WAResult> callback) {
        WASharedPrefHelper sp = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        String open_url = sp.getString("sp_key_open_url", "");
        // callback is used without a null check here, so callers must pass a non-null callback.
        if (open_url.isEmpty()) {
            callback.onError(400, "OpenUrl is empty!", null, null);
            return;
        }
        String token = new StringBuilder().append("uid=").append(WASdkProperties.getInstance().getUserId()).toString();
        // The uid is appended with "&" if the stored URL already has a query, else with "?"; for
        // example "page?a=1" becomes "page?a=1&uid=42" and "page" becomes "page?uid=42".
        String url = new StringBuilder().append(open_url).append(open_url.contains("?") ? "&" : "?").append(token).toString();
        LogUtil.d("WA_INTERFACE_5.3.0", "ShowOpenUrl:" + url);
        WebDialog dialog = new WebDialog(context);
        // The dialog gets no callback, and success is reported to the caller as soon as the page
        // is shown, not when it closes.
        dialog.setCallback(null);
        dialog.showPage("", url);
        callback.onSuccess(200, "Success",null);
    }

    @Override
    public void exitGame(final Activity activity, final WACallback<WAResult> callback) {
        // The superclass exit logic runs first, then the caller receives success with a WAResult
        // carrying code 200.
        super.exitGame(activity, callback);
        if (callback != null) {
            callback.onSuccess(200, "success", new WAResult<>(200, "success"));
        }
    }

}
