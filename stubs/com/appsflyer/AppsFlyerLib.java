/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib), which can't be had here: keeps the
 * identifiers and settings it is given and writes each in-app event it is asked to send to the
 * log (tag "AppsFlyer") instead of to AppsFlyer's servers. On start it reports the link that
 * opened the app (the data of the intent of the activity on top, which the SDK follows in
 * WAActivityLifecycleUtil): its query parameters (deep_link_value, deep_link_sub1 ...) as the
 * deep link found, and a non-organic install with them (a OneLink's campaign, parameter c, also
 * under the name campaign); opened by no link, an organic install and no deep link.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.wa.sdk.common.utils.WAActivityLifecycleUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {

    static final String TAG = "AppsFlyer";

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;
    private boolean started;
    private boolean debugLog;
    private final Map<String, Object> settings = new HashMap<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        debug("init " + devKey);
        return this;
    }

    public synchronized void start(Context context) {
        if (null == devKey) {
            Log.e(TAG, "start before init: no dev key");
            return;
        }
        if (started) {
            return;
        }
        started = true;
        debug("start " + settings);
        Activity top = WAActivityLifecycleUtil.getInstance().getTopActivity();
        Uri link = null == top ? null : top.getIntent().getData();
        Map<String, Object> values = new HashMap<>();
        if (null != link && link.isHierarchical()) {
            for (String name : link.getQueryParameterNames()) {
                values.put(name, link.getQueryParameter(name));
            }
            if (values.containsKey("c")) {
                values.put("campaign", values.get("c"));
            }
        }
        if (null != conversionListener) {
            SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
            boolean firstLaunch = !prefs.getBoolean("launched", false);
            prefs.edit().putBoolean("launched", true).apply();
            Map<String, Object> conversionData = new HashMap<>(values);
            conversionData.put("af_status", null == link ? "Organic" : "Non-organic");
            conversionData.put("is_first_launch", firstLaunch);
            conversionListener.onConversionDataSuccess(conversionData);
        }
        if (null != deepLinkListener) {
            deepLinkListener.onDeepLinking(new DeepLinkResult(null == link ? null : new DeepLink(new JSONObject(values)), null));
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (!started) {
            Log.w(TAG, "logEvent before start: " + eventName);
        }
        Log.i(TAG, "logEvent " + eventName + " " + eventValues
                + " customerUserId=" + settings.get("customerUserId"));
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    public void enableTCFDataCollection(boolean enable) {
        set("tcfDataCollection", enable);
    }

    public void anonymizeUser(boolean anonymize) {
        set("anonymizeUser", anonymize);
    }

    public void setCollectAndroidID(boolean collect) {
        set("collectAndroidId", collect);
    }

    public void setCustomerUserId(String customerUserId) {
        set("customerUserId", customerUserId);
    }

    public void setImeiData(String imei) {
        set("imei", imei);
    }

    public void setAndroidIdData(String androidId) {
        set("androidId", androidId);
    }

    public void setOaidData(String oaid) {
        set("oaid", oaid);
    }

    public void setAppInviteOneLink(String templateId) {
        set("oneLinkTemplate", templateId);
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    /** The OneLink template set for invite links, or null. */
    public String getOneLinkTemplate() {
        return (String) settings.get("oneLinkTemplate");
    }

    private synchronized void set(String name, Object value) {
        settings.put(name, value);
        debug(name + "=" + value);
    }

    private void debug(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }
}
