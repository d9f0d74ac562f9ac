/*
 * Wraps AppsFlyer in a lazily created singleton that turns SDK events into AppsFlyer in-app
 * events. initAppsFlyer reads an enable flag and a dev key from manifest metadata once. It then
 * sets identifiers, the invite template, a deep-link subscriber and a conversion listener before
 * calling the library's init. startTracking2 starts the library once and sends an initial event.
 * trackEvent checks the initialized and enabled flags and the event's channel switch, renames
 * default event names and parameters through two lookup tables, and sends the result to both
 * AppsFlyer and the common event log.
 */
package com.wa.sdk.af.track;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.wa.sdk.af.AfConstants;
import com.wa.sdk.af.AfSocialApi;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AfTrackManager {
    private static AfTrackManager instance;

    /**
     * Maps SDK default event names to AppsFlyer event type constants. The constructor fills it,
     * and it is consulted only when the event reports its name as a default one.
     */
    private Map eventNames = new HashMap();
    /**
     * Maps SDK parameter keys to AppsFlyer parameter names. Several keys share one target:
     * iapName, itemName and contentType all become CONTENT_TYPE. If an event carries more than one
     * of them, the one the map iteration reaches last wins.
     */
    private Map paramNames = new HashMap();

    /**
     * Becomes true only after manifest metadata has been read. While it is false, trackEvent drops
     * every event.
     */
    private boolean initialized = false;
    /**
     * Defaults to true and is overwritten from manifest metadata. When it is false, initAppsFlyer
     * skips all library configuration and startTracking2 does not start.
     */
    private boolean enabled = true;
    /**
     * Guards startTracking2 so the library start and the init event happen at most once for this
     * instance.
     */
    private boolean started = false;

    /**
     * OneLink template id, reloaded from shared preferences on each enabled initAppsFlyer call.
     */
    private String inviteTemplateId;

    private String devKey;

    /**
     * The constructor is private, so instances come only from getInstance. Both lookup tables are
     * filled here, before any event can be tracked.
     */
    private AfTrackManager() {
        initEventNames();
        initParamNames();
    }

    // Maps WA SDK default event names to AppsFlyer event names
    private void initEventNames() {
        eventNames.put("ghw_login", AFInAppEventType.LOGIN);
        eventNames.put("ghw_initiated_payment", AFInAppEventType.INITIATED_CHECKOUT);
        eventNames.put("ghw_payment", AFInAppEventType.PURCHASE);
        eventNames.put("ghw_level_achieved", AFInAppEventType.LEVEL_ACHIEVED);
    }

    // Maps WA SDK default parameter names to AppsFlyer parameter names
    private void initParamNames() {
        paramNames.put("currencyAmount", AFInAppEventParameterName.REVENUE);
        paramNames.put("currencyType", AFInAppEventParameterName.CURRENCY);
        paramNames.put("iapName", AFInAppEventParameterName.CONTENT_TYPE);
        paramNames.put("iapId", AFInAppEventParameterName.CONTENT_ID);
        paramNames.put("iapAmount", AFInAppEventParameterName.QUANTITY);
        paramNames.put("success", AFInAppEventParameterName.SUCCESS);
        paramNames.put("level", AFInAppEventParameterName.LEVEL);
        paramNames.put("itemName", AFInAppEventParameterName.CONTENT_TYPE);
        paramNames.put("itemAmount", AFInAppEventParameterName.QUANTITY);
        paramNames.put("score", AFInAppEventParameterName.SCORE);
        paramNames.put("price", AFInAppEventParameterName.PRICE);
        paramNames.put("contentType", AFInAppEventParameterName.CONTENT_TYPE);
        paramNames.put("contentId", AFInAppEventParameterName.CONTENT_ID);
        paramNames.put("quantity", AFInAppEventParameterName.QUANTITY);
        paramNames.put("searchString", AFInAppEventParameterName.SEARCH_STRING);
        paramNames.put("description", AFInAppEventParameterName.DESCRIPTION);
        paramNames.put("transactionId", AFInAppEventParameterName.RECEIPT_ID);
    }

    public void enableTcfDataCollection() {
        AppsFlyerLib.getInstance().enableTCFDataCollection(true);
    }

    /**
     * Before any initialization the field is null, so this returns false.
     */
    public boolean hasInviteTemplate() {
        return !TextUtils.isEmpty(inviteTemplateId);
    }

    public void startTracking2() {
        // Initializes lazily from the SDK's application context if start is called first. If the
        // manifest metadata is missing, initialized stays false and the init event below is
        // dropped by trackEvent.
        if (!initialized) {
            LogUtil.w(AfConstants.tag, "Call AppsFlyer initialize in start");
            Context context = WASdkProperties.getInstance().getApplicationContext();
            initAppsFlyer(context);
        }
        // A second call after a successful start reaches the else branch and only logs.
        if (enabled && !started) {
            Context context = WASdkProperties.getInstance().getApplicationContext();
            AppsFlyerLib.getInstance().start(context);
            WACommonProxy.logEvent("APPSFLYER", "startTracking(Application, String)" + devKey, System.currentTimeMillis(), "");

            WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_af_tracking_init").build();
            // The init event goes through trackEvent, so it is sent only if the checks there pass.
            trackEvent(context, event);
            started = true;
            LogUtil.v(AfConstants.tag, "AppsFlyer start finish, send track event: ghw_af_tracking_init");
        } else {
            LogUtil.w(AfConstants.tag, "AppsFlyer start fail, mEnabled:" + enabled + ", mIsStart:" + started);
        }
    }


    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static AfTrackManager getInstance() {
        if (instance == null) {
            instance = new AfTrackManager();
        }
        return instance;
    }

    public synchronized void initAppsFlyer(Context context) {
        // Manifest reading happens once. Later calls go straight to the configuration block, which
        // reapplies identifiers, the invite template and listeners, and calls init again.
        if (!initialized) {
            Bundle metaDatas = WAUtil.getMataDatasFromManifest(context);
            // Returns before setting initialized, so the next call retries the metadata read.
            if (metaDatas == null) {
                return;
            }
            enabled = metaDatas.getBoolean("com.wa.sdk.track.ENABLE_APPSFLYER", true);
            devKey = metaDatas.getString("com.wa.sdk.track.APPSFLYER_APP_KEY");
            // A placeholder key is used when none is configured, so init always receives a
            // non-empty string.
            if (StringUtil.isEmpty(devKey)) {
                devKey = "YOUR_APPSFLYER_DEV_KEY";
                LogUtil.d(AfConstants.tag, "AppsFlyer DevKey is empty, set default value.");
            }
            initialized = true;
        }
        if (enabled) {
            // All of these settings come before the init call at the end of this block. The user
            // is not anonymized, Android ID collection is on, and the SDK client id becomes the
            // customer user id.
            AppsFlyerLib.getInstance().anonymizeUser(false);
            AppsFlyerLib.getInstance().setCollectAndroidID(true);
            String clientId = WACoreProxy.getClientId(context);
            AppsFlyerLib.getInstance().setCustomerUserId(clientId);

            // The device id and Android ID are forwarded only when the helpers return a non-empty
            // value.
            String imeiStr = WAUtil.getDeviceId(context);
            if (!StringUtil.isEmpty(imeiStr)) {
                AppsFlyerLib.getInstance().setImeiData(imeiStr);
            }
            String androidIdStr = WAUtil.getAndroidId(context);
            if (!StringUtil.isEmpty(androidIdStr)) {
                AppsFlyerLib.getInstance().setAndroidIdData(androidIdStr);
            }

            // Reads from the wa_sdk_config preferences with an empty default. An empty value
            // leaves the OneLink setting untouched.
            inviteTemplateId = WASharedPrefHelper.newInstance(context, "wa_sdk_config").getString("sp_key_af_template_id", "");

            if (!TextUtils.isEmpty(inviteTemplateId)) {
                LogUtil.d(AfConstants.tag, "setAppInviteOneLink: " + inviteTemplateId);
                AppsFlyerLib.getInstance().setAppInviteOneLink(inviteTemplateId);
            }

            // Deep-link results are handed to AfSocialApi, the same singleton that generates
            // invite links.
            AppsFlyerLib.getInstance().subscribeForDeepLink(result -> {
                LogUtil.w(AfConstants.tag, "subscribeForDeepLink: " + result);
                AfSocialApi.getInstance().handleDeepLinkResult(result);
            });

            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

                @Override
                public void onConversionDataSuccess(Map map) {
                    LogUtil.v(AfConstants.tag, "------onInstallConversionDataLoaded------");
                    // The conversion map is serialized to JSON and recorded in the common event
                    // log, with the dev key appended to the event label.
                    JSONObject reportJson = new JSONObject(map);
                    WACommonProxy.logEvent("APPSFLYER", "appsflyer-onInstallConversionDataLoaded" + devKey, System.currentTimeMillis(), reportJson.toString());
                }

                @Override
                public void onConversionDataFail(String s) {
                    LogUtil.d(AfConstants.tag, "------onInstallConversionFailure------" + s);
                }

                @Override
                public void onAppOpenAttribution(Map map) {
                    LogUtil.d(AfConstants.tag, "------onAppOpenAttribution------" + map);
                    JSONObject reportJson = new JSONObject(map);
                    WACommonProxy.logEvent("APPSFLYER", "appsflyer-onAppOpenAttribution" + devKey, System.currentTimeMillis(), reportJson.toString());
                }

                @Override
                public void onAttributionFailure(String s) {
                    LogUtil.d(AfConstants.tag, "------onAttributionFailure------" + s);
                }
            };

            AppsFlyerLib.getInstance().init(devKey, conversionListener, context);
        }
    }

    public synchronized void setDebugMode(boolean bool) {
        AppsFlyerLib.getInstance().setDebugLog(bool);
    }

    public void trackEvent(Context context, WAEvent event) {
        // Checks run in this order: initialization, the manifest enable flag, then the event's own
        // APPSFLYER switch. Any failed check drops the event with only a log line.
        if (!initialized) {
            LogUtil.d(AfConstants.tag, "AppsFlyerTrack--AppsFlyer uninitialized or disabled");
            return;
        }
        if (!enabled) {
            LogUtil.d(AfConstants.tag, "WAAFTrack--AppsFlyer tracking was disabled");
            return;
        }
        if (!event.isChannelEnabled("APPSFLYER")) {
            LogUtil.d(AfConstants.tag, "AppsFlyerTrack--AppsFlyer tracking was disabled by event");
            return;
        }

        // A channel-specific name overrides the default. For example, an event with no APPSFLYER
        // name and the default name ghw_login falls back to ghw_login.
        String eventName = event.getChannelEventName("APPSFLYER");
        if (StringUtil.isEmpty(eventName)) {
            eventName = event.getDefaultEventName();
        }
        if (StringUtil.isEmpty(eventName)) {
            LogUtil.e(AfConstants.tag, "AppsFlyerTrack--AppsFlyer tracking error: eventName was null");
            return;
        }

        Map eventValues = new HashMap();

        // Renaming applies only to default-named events. A known name such as ghw_payment becomes
        // PURCHASE and gets a revenue entry. Unknown default names keep their name but still go
        // through parameter mapping.
        if (event.isDefaultEventName("APPSFLYER")) {
            if (eventNames.containsKey(eventName)) {
                eventName = (String) eventNames.get(eventName);
                mapEventValues(event, eventValues);
                if (AFInAppEventType.PURCHASE.equals(eventName)) {
                    // A non-zero channel value is preferred and boxed as a Float. A zero value
                    // falls back to the event's default value. Either way, this overwrites any
                    // REVENUE that mapEventValues set from currencyAmount.
                    if (event.getChannelValue("APPSFLYER") != 0) {
                        eventValues.put(AFInAppEventParameterName.REVENUE, Float.valueOf(event.getChannelValue("APPSFLYER")));
                    } else {
                        eventValues.put(AFInAppEventParameterName.REVENUE, event.getDefaultValue());
                    }
                }
            } else {
                mapEventValues(event, eventValues);
            }
        } else {
            mapEventValues(event, eventValues);
        }

        // The same final name and values go to AppsFlyer and, as a string, to the common event
        // log.
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues);
        WACommonProxy.logEvent("APPSFLYER", eventName, System.currentTimeMillis(), eventValues.toString());
    }

    private void mapEventValues(WAEvent event, Map eventValues) {
        // Channel-specific values are copied without renaming; only default values go through
        // paramNames. When both are null, eventValues stays empty and the event is sent with no
        // parameters.
        Map<String, Object> values = event.getChannelEventValues("APPSFLYER");
        if (values == null) {
            values = event.getDefaultEventValues();
            if (values != null) {
                Iterator<?> it = values.keySet().iterator();
                while (it.hasNext()) {
                    String keyName = (String) it.next();
                    // Known keys are renamed; for example, currencyAmount becomes REVENUE and
                    // level becomes LEVEL. Unknown keys keep their own names.
                    if (paramNames.containsKey(keyName)) {
                        eventValues.put(paramNames.get(keyName), values.get(keyName));
                    } else {
                        eventValues.put(keyName, values.get(keyName));
                    }
                }
            }
        } else {
            eventValues.putAll(values);
        }
    }
}
