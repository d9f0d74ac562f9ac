/*
 * Keeps a single process-wide tracker that turns WAEvent objects into Event payloads, sends them
 * over HTTP, and stores them in a disk cache when there is no network or the send fails. start()
 * must run before track() does anything. It fills device parameters, reads an optional name
 * mapping from res/xml, opens the cache, begins draining it and registers a process lifecycle
 * observer. track() builds the payload and either caches it or hands it to postEvent, whose
 * executor task passes the result to handleResponse. Session events skip the cache and go through
 * scheduleRetry and RetryTask. commonParams is shared state, written by the network observer,
 * track and sendSessionEvent.
 */
package com.wa.sdk.wa.track;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.observer.WANetworkObserver;
import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAActivityLifecycleUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.WAEventType;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.track.model.WALvXEvent;
import com.wa.sdk.track.observer.WATrackEventObservable;
import com.wa.sdk.track.observer.WATrackEventObserver;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.wa.DiskCache;
import com.wa.sdk.wa.HttpEventSender;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.TrackEventHandler;
import com.wa.sdk.wa.SdkWrappedException;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.LevelConfig;
import com.wa.sdk.wa.EventOrderManager;
import com.wa.sdk.wa.track.model.Event;
import com.wa.sdk.wa.NetworkException;
import com.wa.sdk.wa.EventParamChecker;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public final class EventTracker implements Handler.Callback {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static EventTracker instance;

    private final Set ignoredEvents = new HashSet<>();
    /**
     * Device and network fields copied into every outgoing event; fillCommonParams fills it, the
     * network observer refreshes "network", and "level" is rewritten just before each event is
     * built.
     */
    private final Map commonParams = new HashMap();
    /**
     * Maps a channel event name to the name actually sent, read from the wa_event_mapping XML; an
     * entry here overrides the reserved-name and prefix rules in track.
     */
    private final Map eventNameMap = new HashMap();
    /**
     * Handed to every Event that is built; start sets its tag to the base URL plus "/v3.do".
     */
    private TrackEventHandler httpClient = new HttpEventSender(8000);
    /**
     * Bound to the main looper with this class as callback, so heartbeat messages (what == 1) and
     * RetryTask posts run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Null until initCache runs, and stays null if DiskCache.create returns null; cacheEvent and
     * sendNextCachedEvent then do nothing.
     */
    private DiskCache cache;

    private boolean initialized = false;
    /**
     * Start of the current foreground period; reset on ON_START and used as the startTime of
     * session events.
     */
    private long lastActiveTime = System.currentTimeMillis();
    /**
     * Names that track sends unchanged instead of adding the "ghw_self_" prefix; filled once in
     * the constructor.
     */
    private final Set reservedEventNames = new HashSet<>();
    /**
     * True while a chain of cached sends is running; start only begins a new drain when it is
     * false, so two drains never run side by side from there.
     */
    private boolean sending = false;
    /**
     * Level at the last check; levels above it and up to the current level count as newly reached
     * key levels.
     */
    private int lastLevel;
    /**
     * Set when start has just created a session id, so the ON_START that addObserver replays
     * reuses that id; the observer clears it.
     */
    private boolean sessionIdUpdated = false;

    private final WATrackEventObservable observable = new WATrackEventObservable();

    /**
     * Refreshes "network" only when connectivity comes back; a disconnect leaves the previous
     * value in place.
     */
    private WANetworkObserver networkObserver = new WANetworkObserver() {

        @Override
        public void onNetworkStateChanged(boolean networkConnected,
                                          NetworkInfo lastNetworkInfo, NetworkInfo currentNetworkInfo) {
            if (networkConnected) {
                NetworkInfo net = WANetworkManager.getInstance()
                        .getCurrentNetwork();
                commonParams.put("network", null == net ? "_unknown"
                        : net.getTypeName());
            }
        }
    };

    /**
     * ON_START makes a new session id (unless start just made one), resets lastActiveTime, sends a
     * sessionType 0 event whose start and now times are equal, and restarts the 300000 ms (5
     * minute) heartbeat. ON_STOP stops the heartbeat and sends sessionType 1 covering the whole
     * foreground span.
     */
    private final LifecycleEventObserver lifecycleObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_START) {
            if (!sessionIdUpdated){
                WASdkProperties.getInstance().updateSessionId();
            }
            sessionIdUpdated = false;
            lastActiveTime = System.currentTimeMillis();
            sendSessionEvent(lastActiveTime, lastActiveTime, 0);
            // Clears any pending heartbeat first, so only one chain of what == 1 messages ever
            // exists.
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessageDelayed(msg, 300000L);

        } else if (event == Lifecycle.Event.ON_STOP) {
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            sendSessionEvent(lastActiveTime, System.currentTimeMillis(), 1);
        }
    };

    /**
     * Places the cache under the external cache dir at /track/event with a max size of 20.
     */
    private void initCache(Context context) {
        File dir = new File(FileUtil.getExternalCacheDir(context),
                "/track/event");
        cache = DiskCache.create(dir);
        if (cache != null) {
            cache.setMaxSize(20);
        }
    }

    /**
     * Can be called more than once: after the first call it only refreshes the app session id,
     * tracks ghw_startup and, if no drain is running, reloads cached files and resumes sending
     * them.
     */
    public synchronized void start(Context context) {
        // Runs on every call, before track needs event order numbers.
        EventOrderManager.getInstance().init(context);
        WASdkProperties.getInstance().updateAppSessionId();
        if (initialized) {
            track(new WAEvent.Builder()
                    .setDefaultEventName("ghw_startup").build());
            if (cache != null && !sending) {
                cache.loadExistingFiles();
                sendNextCachedEvent();
            }
            return;
        }
        context = context.getApplicationContext();
        WANetworkManager.getInstance().registerNetworkObserver(networkObserver);
        // Manifest metadata, when present, overrides the built-in base URL.
        String baseUrl = WAUtil.getMataDataFromManifest(context,
                "com.wa.sdk.track.BASE_URL");
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "https://api.tracking.example/data";
        }
        httpClient.setTag(baseUrl
                + "/v3.do");
        fillCommonParams(context);
        loadEventMapping(context);
        initCache(context); // Initialize cache
        // Starts sending events cached by an earlier run before the startup event is tracked.
        sendNextCachedEvent();
        // Before the observer is added: adding it replays ON_START at once when the app is
        // already in the foreground, and that ON_START must reuse this id.
        if (!sessionIdUpdated){
            WASdkProperties.getInstance().updateSessionId();
            sessionIdUpdated = true;
        }
        // 注册应用程序的生命周期观察者
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
        // Set only once setup is complete; before this, track logs and drops every event.
        initialized = true;

        // add startup event
        track(new WAEvent.Builder().setDefaultEventName("ghw_startup").build());

    }

    /**
     * what == 1 is the heartbeat: it sends sessionType 2 for the span since lastActiveTime and
     * posts itself again 5 minutes later, repeating until ON_STOP removes it. Other messages
     * return false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                long currentTime = System.currentTimeMillis();
                sendSessionEvent(lastActiveTime, currentTime, 2);

                msg = Message.obtain();
                msg.what = 1;
                handler.sendMessageDelayed(msg, 300000L);
                return true;
        }
        return false;
    }

    /**
     * For each <item> start tag the first attribute is the key and the following text is the
     * value; the pair is stored at the next end tag if both are non-empty, and then both are
     * reset. For example, an item whose first attribute is "login" with text "ghw_login" maps
     * login to ghw_login. A missing resource only logs, leaving the map empty.
     */
    private void loadEventMapping(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("wa_event_mapping", "xml",
                context.getPackageName());

        if (id == 0) {
            LogUtil.d(
                    SdkConstants.logTag,
                    "WASdkTrack--No custom event type mapping file named "
                            + '"' + "wa_event_mapping"
                            + "\" found in res/xml folder");
            return;
        }

        XmlResourceParser parser = null;
        try {
            parser = resources.getXml(id);
            int eventType = parser.getEventType();
            String key = "";
            String value = "";
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlResourceParser.START_DOCUMENT:
                        break;
                    case XmlResourceParser.START_TAG:
                        if ("item".equals(parser.getName())) {
                            key = parser.getAttributeValue(0);
                        }
                        break;
                    case XmlResourceParser.END_TAG:
                        if (!StringUtil.isEmpty(key)
                                && !StringUtil.isEmpty(value)) {
                            eventNameMap.put(key, value);
                        }
                        key = "";
                        value = "";
                        break;
                    case XmlResourceParser.TEXT:
                        value = parser.getText();
                        break;
                }
                eventType = parser.next();
            }
        } catch (Resources.NotFoundException e) {
            LogUtil.e(SdkConstants.logTag, LogUtil.getStackTrace(e));
        } catch (XmlPullParserException e) {
            LogUtil.e(SdkConstants.logTag, LogUtil.getStackTrace(e));
        } catch (IOException e) {
            LogUtil.e(SdkConstants.logTag, LogUtil.getStackTrace(e));
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * Sends the oldest cached event with cached = true; handleResponse removes it and calls this
     * again, so events go out one at a time until the cache is empty or the network is down. When
     * offline, the chain stops and restarts only on a later start call.
     */
    private void sendNextCachedEvent() {
        if (null == cache) {
            return;
        }
        sending = true;
        Object value = cache.getOldest();
        if (null == value) {
            sending = false;
            return;
        }
        Event event = (Event) value;
        if (!WANetworkManager.getInstance().isNetworkConnected()) {
            LogUtil.e(SdkConstants.logTag,
                    "WASdkTrack--No network connection: " + event.getEvent());
            sending = false;
        } else {
            postEvent(event, true);
        }
    }

    public static EventTracker getInstance() {
        synchronized (EventTracker.class) {
            if (null == instance) {
                instance = new EventTracker();
            }
            return instance;
        }
    }

    /**
     * Loads reserved names, then registers an internal observer that reacts to the default names
     * ghw_user_import and ghw_level_achieved.
     */
    private EventTracker() {
        loadReservedNames();
        getObservable().registerObserver(new WATrackEventObserver() {
            @Override
            public void onGhwEventTrack(WAEvent event) {
                String eventName = event.getDefaultEventName();
                // On server entry: records a first-enter flag, resets lastLevel, then requests
                // notification permission if there is a top activity and the manifest flag does
                // not disable it.
                if ("ghw_user_import".equals(eventName)) {

                    final Map<String, Object> values = event.getDefaultEventValues();
                    Set<String> keys = values.keySet();
                    for (String key : keys) {
                        //判断首次进服
                        if ("isFirstEnter".equals(key)) {
                            Object isFirstEnter = values.get(key);
                            if (isFirstEnter instanceof Integer && (int) isFirstEnter == 1) {
                                // The key is tied to the user and server; for example, user "u1"
                                // on server "s2" gives "sp_key_ghw_event_first_enter_u1_s2".
                                String spKey = "sp_key_ghw_event_first_enter_" + WASdkProperties.getInstance().getUserId() + "_" + WASdkProperties.getInstance().getServerId();
                                WASharedPrefHelper.newDefaultInstance().saveBoolean(spKey, true);
                                LogUtil.d(SdkConstants.logTag, "FistEnter Save : " + spKey + " - " + true);
                            }
                            // Taken whenever the key is present, whatever its value, so level
                            // tracking restarts from the level held at entry.
                            lastLevel = WASdkProperties.getInstance().getLevel();
                        }
                    }

                    Activity activity = WAActivityLifecycleUtil.getInstance().getTopActivity();
                    //加个在顶层才拉起进行申请
                    if (activity != null) {
                        boolean disableNotification = WAUtil.getMataDataFromManifest(activity, "com.wa.sdk.permission.DISABLE_NOTIFICATION", false);
                        if (!disableNotification) {
                            WACommonProxy.requestNotificationPermission(activity);
                        } else {
                            LogUtil.d(SdkConstants.logTag, "<进服>申请通知权限被禁用");
                        }
                    } else {
                        LogUtil.w(SdkConstants.logTag, "<进服>申请通知权限失败，Activity 为 null.");
                    }
                    return;
                }

                // Emits a WALvXEvent for each key level in the range (lastLevel, currentLv]. For
                // example, with lastLevel 5, current level 12 and key levels {5, 10, 15}, only 10
                // fires. lastLevel then becomes 12, so 10 will not fire again.
                if ("ghw_level_achieved".equals(eventName)) {
                    int currentLv = WASdkProperties.getInstance().getLevel();
                    int[] keyLevels = LevelConfig.getKeyLevels();
                    LogUtil.d(SdkConstants.logTag, "level achieved - " + "current：" + currentLv + ", min:" + lastLevel + " , keyLevels:" + Arrays.toString(keyLevels));
                    for (int keyLevel : keyLevels) {
                        if (keyLevel > lastLevel && currentLv >= keyLevel) {
                            WALvXEvent levelEvent = new WALvXEvent(keyLevel);
                            WATrackProxy.trackEvent(WASdkProperties.getInstance().getApplicationContext(), levelEvent);
                        }

                    }
                    lastLevel = currentLv;
                }

            }
        });

    }

    @SuppressWarnings("unchecked")
    synchronized void track(WAEvent event) {
        if (!initialized) {

            LogUtil.d(SdkConstants.logTag,
                    "WASdkTrack--Uninitialized or initialize failed");
            return;
        }
        // Observers get the raw event before the channel check, so they also see events whose
        // WINGA tracking is disabled.
        observable.notifyTrackWAEvent(event);
        String channel = "WINGA";
        if (!event.isChannelEnabled(channel)) {
            LogUtil.d(SdkConstants.logTag,
                    "WASdkTrack--WA track was disabled by event :"
                            + event.getDefaultEventName());
            return;
        }
        String channelEventName = event.getChannelEventName(channel);
        if (StringUtil.isEmpty(channelEventName)) {
            LogUtil.e(SdkConstants.logTag,
                    "WASdkTrack--Error: eventName was null");
            return;
        }

        // Falls back to the default values; whichever map is returned is written to below when
        // osign is added.
        Map<String, Object> values = event.getChannelEventValues(channel);
        if (null == values) {
            values = event.getDefaultEventValues();
        }

        // For these two names, osign is the MD5 hex of appId, appKey, userId, serverId and
        // deviceId joined in that order; if MD5 is unavailable, the event is dropped.
        if ("ghw_user_create".equals(channelEventName)
                || "ghw_user_info_update".equals(channelEventName)) {

            StringBuilder sb = new StringBuilder();
            sb.append(WASdkProperties.getInstance().getSdkAppId());
            sb.append(WASdkProperties.getInstance().getSdkAppKey());
            sb.append(WASdkProperties.getInstance().getUserId());

            sb.append(WASdkProperties.getInstance().getServerId());
            sb.append(WASdkProperties.getInstance().getDeviceId());
            try {
                values.put("osign", WAUtil.getMD5Hex(sb.toString()));
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.logTag, "EventName \""
                        + channelEventName + "\" get osign error: "
                        + LogUtil.getStackTrace(e));
                return;
            }
        }

        // Updates the global server id before the Event reads getServerId below, so this event
        // already carries the new id.
        if ("ghw_user_import".equals(channelEventName)
                && values.containsKey("serverId")) {
            String serverId = String.valueOf(values.get("serverId"));
            if (!StringUtil.isEmpty(serverId)) {
                WASdkProperties.getInstance().setServerId(serverId);
            }
        }

        // The mapping file wins. Otherwise reserved names, names already starting with "ghw_self_"
        // and the one literal are sent unchanged, and anything else gets the prefix; for example,
        // a non-reserved "login" becomes "ghw_self_login".
        String mappedEventName = eventNameMap.containsKey(channelEventName) ? (String) eventNameMap
                .get(channelEventName) : (reservedEventNames
                .contains(channelEventName)
                || channelEventName.startsWith("ghw_self_") || channelEventName
                .equals("iap_self_hand_transaction_event ")) ? channelEventName
                : "ghw_self_" + channelEventName;

        Event gameEvent = new Event(WASdkProperties.getInstance().getSdkAppId(),
                WASdkProperties.getInstance().getDeviceId(), httpClient, mappedEventName, event.getChannelValue(channel));

        gameEvent.setFingerId(WASdkProperties.getInstance().getClientId());
        gameEvent.setSessionId(WASdkProperties.getInstance().getSessionId());

        gameEvent.setAppSessionId(WASdkProperties.getInstance().getAppSessionId());

        gameEvent.setUserId(WASdkProperties.getInstance().getUserId());
        gameEvent.setGameUserId(WASdkProperties.getInstance().getGameUserId());

        gameEvent.setServerId(WASdkProperties.getInstance().getServerId());
        // Tracked events draw from getEventOrder, while session events use the separate
        // getSessionEventOrder counter.
        gameEvent.setEventOrder(EventOrderManager.getInstance().getEventOrder());

        commonParams.put("level", WASdkProperties.getInstance().getLevel());

        gameEvent.addUserDefine(commonParams);

        // Event values are added after the common parameters.
        gameEvent.addUserDefine(values);

        // A second notification, this time with the built payload that will actually be sent.
        observable.notifyTrackEvent(gameEvent);

        // When offline, the event goes straight to the cache; when online, it is posted as a fresh
        // event, and a failed result is cached later by handleResponse.
        if (!WANetworkManager.getInstance().isNetworkConnected()) {
            LogUtil.e(SdkConstants.logTag,
                    "WASdkTrack--No network connection: " + channelEventName);
            cacheEvent(gameEvent);
        } else {
            postEvent(gameEvent, false);
        }
    }

    public WATrackEventObservable getObservable() {
        return observable;
    }

    /**
     * Collects the string values of static fields in WAEventType and EventTypeNames, skipping
     * empty values and the bare "ghw_self_" prefix. Non-static fields are ignored, and a field
     * that throws on reflection is printed and skipped.
     */
    private void loadReservedNames() {
        synchronized (reservedEventNames) {
            Map map = BeanRefUtil.getFields(WAEventType.class);
            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object val = entry.getValue();
                try {
                    Field field = (Field) val;
                    field.setAccessible(true);
                    if (Modifier.isStatic(field.getModifiers())) {
                        String eventName = String.valueOf(field.get(null));
                        if (!"ghw_self_".equals(eventName)
                                && !StringUtil.isEmpty(eventName)) {
                            reservedEventNames.add(eventName);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            map = BeanRefUtil.getFields(EventTypeNames.class);
            iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object val = entry.getValue();
                try {
                    Field field = (Field) val;
                    field.setAccessible(true);
                    if (Modifier.isStatic(field.getModifiers())) {
                        String eventName = String.valueOf(field.get(null));
                        if (!"ghw_self_".equals(eventName)
                                && !StringUtil.isEmpty(eventName)) {
                            reservedEventNames.add(eventName);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Taken once, at first start; only "network" and "level" are refreshed later. "op" is
     * "_unknown" when there is no telephony service.
     */
    private void fillCommonParams(Context context) {
        commonParams.put("tz", WAUtil.getTimeZone());
        commonParams.put("device", Build.DEVICE);
        commonParams.put("product", Build.PRODUCT);
        commonParams.put("model", Build.MODEL);
        commonParams.put("deviceBrand", Build.BRAND);
        // Brand and model joined by a space, for example "B" and "M" give "B M".
        commonParams.put("deviceType", Build.BRAND + ' ' + Build.MODEL);
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        commonParams.put("op", null == tm ? "_unknown" : tm
                .getNetworkOperatorName());
        NetworkInfo net = WANetworkManager.getInstance().getCurrentNetwork();
        commonParams.put("network",
                null == net ? "_unknown" : net.getTypeName());
        commonParams.put("os", "Android " + Build.VERSION.RELEASE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width and height in pixels, for example "1080*2340".
        commonParams.put("resolution", metrics.widthPixels + "*"
                + metrics.heightPixels);
        commonParams.put("level", WASdkProperties.getInstance().getLevel());
    }

    /**
     * ghw_heartbeat events are never cached, and nothing is cached while the cache is null.
     */
    private void cacheEvent(Event event) {
        if (cache != null && event != null
                && !"ghw_heartbeat".equals(event.getEvent())) {
            cache.put(event);
        }
    }

    /**
     * Runs event.post() on the executor and maps NetworkException to 404 and SdkWrappedException
     * to 408, so handleResponse treats both as failures.
     */
    private synchronized void postEvent(final Event event, final boolean cached) {
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                WAResult result = null;
                try {
                    result = event.post();
                } catch (NetworkException e) {
                    result = new WAResult(404,
                            "Network error!");
                } catch (SdkWrappedException e) {
                    result = new WAResult(408,
                            "Http request timeout!");
                }

                LogUtil.i(SdkConstants.logTag, "WASdkTrack--Response Code: "
                        + result.getCode() + " -- EventName:" + event.getEvent() + " , Params:" + EventParamChecker.getExtraParams(event));
                WALogcat.logEvent(event, startTime, System.currentTimeMillis(),
                        result);
                handleResponse(event, result, cached);
            }
        });
    }

    /**
     * The delay is retryCount minutes: 0 posts right away on the main handler, 1 waits 60 s and 3
     * waits 180 s; RetryTask stops once the count reaches 4.
     */
    synchronized void scheduleRetry(Event event, int retryCount) {
        handler.postDelayed(new RetryTask(this, retryCount, event),
                retryCount * 60000);
    }

    /**
     * A cached send always removes the oldest entry, passing whether the code was 200, and then
     * continues the chain. A fresh send that did not return 200 is cached to be sent in a later
     * drain; a fresh success needs nothing more.
     */
    private void handleResponse(Event event, WAResult result, boolean cached) {
        if (cached) {
            cache.removeOldest(200 == result.getCode());
            sendNextCachedEvent();
        } else if (200 != result.getCode()) {
            cacheEvent(event);
        }
    }

    /**
     * Callers pass sessionType 0 on start, 1 on stop and 2 for the heartbeat. These events are
     * never cached; scheduleRetry with count 0 sends them at once and retries while they fail.
     */
    private void sendSessionEvent(long startTime, long nowTime, int sessionType) {

        Event event = new Event(WASdkProperties.getInstance().getSdkAppId(),
                WASdkProperties.getInstance().getDeviceId(), httpClient,
                "ghw_session", 0.0f);
        event.setFingerId(WASdkProperties.getInstance().getClientId());
        event.setAppSessionId(WASdkProperties.getInstance().getAppSessionId());
        event.setSessionId(WASdkProperties.getInstance().getSessionId());
        event.setUserId(WASdkProperties.getInstance().getUserId());
        event.setServerId(WASdkProperties.getInstance().getServerId());
        event.setEventOrder(EventOrderManager.getInstance().getSessionEventOrder());
        event.setPublishChannel(WAUserProxy.getCurrChannel());
        // set common params
        commonParams.put("level", WASdkProperties.getInstance().getLevel());
        event.addUserDefine(commonParams);
        // set custom params
        Map custom = new HashMap();
        // Both times are epoch milliseconds from System.currentTimeMillis.
        custom.put("startTime", startTime);
        custom.put("nowTime", nowTime);
        custom.put("sessionType", sessionType);
        event.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        event.addUserDefine(custom);

        scheduleRetry(event, 0);
    }
}
