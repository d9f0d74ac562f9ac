/*
 * Holds the SDK's process-wide configuration and session state in one lazily created singleton.
 * initialize() reads the manifest meta-data, the SharedPreferences stores and device details, and
 * initComponents() loads the platform/module component table from asset XML files. The other
 * methods read or update that state, and some of them forward changes to the user or tracking
 * components. Methods that touch the SharedPreferences helpers assume initialize() has run, and
 * several flags return fixed defaults until then.
 */
package com.wa.sdk.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.track.WAITrack;
import com.wa.sdk.user.WAIUser;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public final class WASdkProperties {

    private static final String META_KEY_SDK_APP_ID = "com.wa.sdk.APP_ID";
    private static final String META_KEY_SDK_APP_KEY = "com.wa.sdk.APP_KEY";
    private static final String META_KEY_SDK_HTTP_BASE_URL = "com.wa.sdk.HTTP_BASE_URL";
    private static final String META_KEY_SDK_OFFICIAL_CHANNEL = "CHANNEL";

    private static final String HOST_URL_CN = "https://api.sdk-host-cn.example/sdkapi";
    private static final String HOST_URL = "https://api.sdk-host.example/sdkapi";

    public static final String DEFAULT_PLATFORM = "android";
    public static final String SDK_ID = "com.wa.sdk";

    private static final String SDK_CONFIG_FILE = "wa_sdk_config.xml";
    private static final String SDK_CONFIG_FILE_REGULAR_EXPRESSION = "wa_sdk_impl_config_\\w*.xml";
    private static final String SDK_CONFIG_FILE_PATH = "wingsdk";

    public static final String VALUE_ORGANIC = "_organic";
    public static final String VALUE_UNKNOWN = "_unknown";
    public static final String VALUE_OTHERS = "others";
    public static final String VALUE_INVALID = "-1";

    /**
     * Creates the instance on first use under the class lock, so concurrent first callers all get
     * the same object.
     */
    public static WASdkProperties getInstance() {
        synchronized (WASdkProperties.class) {
            if (mInstance == null) {
                mInstance = new WASdkProperties();
            }

            return mInstance;
        }
    }

    private static WASdkProperties mInstance;

    /**
     * Outer key is the platform name and inner key is the module name, as the lookups in
     * getComponent() and isComponentSupported() use them. Filled only by initComponents().
     */
    private final SortedMap<String, SortedMap<String, WAComponent>> mSupportedComponents;

    private Context mApplicationContext;
    private boolean mInitialized;
    private boolean mDebugMode;
    private boolean mInitComponent;
    /**
     * Free-form string properties set through addProperty(); getProperty() returns "" for keys
     * never added.
     */
    private final Bundle mProperties;

    private String mAppPackageName;
    private int mPublishAppVer;
    private String mSdkAppId;
    private String mSdkFingerId;
    private String mSdkAppKey;
    private String mSdkBaseUrl;
    private String mOS;
    private String mAndroidId;
    private String mClientId;
    private String mDeviceId;
    private String mMac;
    private String mChannel;

    /**
     * Set when setClientId() runs before initialize(), because the preferences helper does not
     * exist yet; initialize() then saves the pending id instead of loading one.
     */
    private boolean mClientSetWithUnSave;

    private String mPlatformUserName;
    private String mUserId;
    private String mGameUserId;
    private String mGameUserNickname;
    private String mServerId;
    private Integer mLevel;
    private String mSessionId = VALUE_UNKNOWN;
    private String mAppSessionId = VALUE_UNKNOWN;

    private String mCollectionInfo;
    /**
     * True from construction until setGameUserId() first receives a usable id. setFirstEnterGame()
     * can set it again so the first-enter notification fires once more.
     */
    private boolean mIsFirstEnterGame;

    private static final String SP_KEY_ENABLE_TRACKING = "sdk_enable_tracking";
    private WASharedPrefHelper mSdkConfigSPHelper;
    private WASharedPrefHelper mLoginSPHelper;

    /**
     * The constructor overwrites this initializer with 1, which initialize() treats as "no
     * explicit choice, restore the saved value".
     */
    private int mLoginFlowType = WAConstants.LOGIN_FLOW_TYPE_DEFAULT;

    private String mOfficialChannel;
    private boolean mIsRunningOnPlayGamesPC;

    private String userFlag;

    /**
     * Runs once per process. A second call returns at once, and a call that throws leaves
     * mInitialized false so it can be retried. Components are loaded before the meta-data checks,
     * so the component table is filled even when the manifest is missing its keys.
     */
    public void initialize(Context context) {
        if (mInitialized) {
            return;
        }

        mApplicationContext = context.getApplicationContext();

        initComponents(context);

        final Bundle metaData = WAUtil.getMataDatasFromManifest(context);
        if (metaData == null || metaData.isEmpty()) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error");
        }

        // Throws if the app id or app key is absent, before anything is written to preferences.
        checkMetaData(metaData);

        mSdkConfigSPHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        // Tracking is switched back on at every initialize(), so a disable saved by
        // setTrackingEnable(false) does not outlive a restart.
        mSdkConfigSPHelper.saveBoolean(SP_KEY_ENABLE_TRACKING, true);

        mSdkAppId = metaData.getString(META_KEY_SDK_APP_ID);
        mSdkAppKey = metaData.getString(META_KEY_SDK_APP_KEY);
        // When the manifest does not set the base URL, the built-in default host is used.
        mSdkBaseUrl = metaData.getString(META_KEY_SDK_HTTP_BASE_URL, HOST_URL);
        // mOfficialChannel has to be set before printPackInfo() below, because isOfficialPackage()
        // reads it while building the log text.
        mOfficialChannel = metaData.getString(META_KEY_SDK_OFFICIAL_CHANNEL, "");

        mOS = DEFAULT_PLATFORM;
        mAndroidId = WAUtil.getAndroidId(context);
        // A client id set before initialize() takes priority and is saved now. Otherwise the id is
        // fetched through WACoreProxy.
        if (mClientSetWithUnSave) {
            mSdkConfigSPHelper.saveString("wa_sdk_client_id", mClientId);
            mClientSetWithUnSave = false;
        } else {
            mClientId = WACoreProxy.getClientId(context);
        }

        printPackInfo(context, metaData);

        mDeviceId = WAUtil.getDeviceId(context);
        if (mDeviceId == null || mDeviceId.length() == 0) {
            mDeviceId = VALUE_UNKNOWN;
        }

        mMac = WAUtil.getMac(context);

        // Read from the APK's META-INF entries with the "WA" prefix, so it is separate from the
        // manifest channel held in mOfficialChannel.
        mChannel = WAUtil.getChannelFromMetaInf(context, "WA");

        // Built once here; getCollectionInfo() later refreshes only the session, level and network
        // fields of this snapshot.
        mCollectionInfo = createCollectionInfo(context);

        mLoginSPHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_login_config");

        // Default flow: restore the saved value; otherwise save the new value
        if (1 == mLoginFlowType) {
            // If setLoginFlowType(2) ran before initialize(), mLoginFlowType is 2 and the else
            // branch saves it. With the default 1, the saved value (or 1) is restored.
            int tempType = mLoginSPHelper.getInt("wa_sdk_login_flow", 1);
            mLoginFlowType = tempType;
        } else {
            mLoginSPHelper.saveInt("wa_sdk_login_flow", mLoginFlowType);
        }

        mAppPackageName = context.getPackageName();

        try {
            // On lookup failure mPublishAppVer keeps its default of 0.
            mPublishAppVer = context.getPackageManager().getPackageInfo(mAppPackageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w("GhwSdkProperties", "---Error happen when getting the app version code---" + e.getMessage());
        }

        PackageManager pm = context.getPackageManager();
        // Checked through a system feature flag, so the result is fixed for the whole process.
        boolean isRunningOnPlayGamesPC = pm.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
        this.mIsRunningOnPlayGamesPC = isRunningOnPlayGamesPC;
        if (isRunningOnPlayGamesPC) {
            LogUtil.w("WA_INTERFACE_5.3.0", "Detect Running on PC.");
        }

        mInitialized = true;
    }

    /**
     * Logs package and signing details plus the app id, client id and channel. Outside debug mode
     * each message goes both to the Android log and through WACommonProxy; in debug mode it goes
     * only through LogUtil.
     */
    private void printPackInfo(Context context, Bundle metaData) {
        String packMsg = "Package=" + context.getPackageName() +
                ", VerName=" + WAUtil.getApkVersionName(context) +
                ", VerCode=" + WAUtil.getApkVersionCode(context) +
                ", SHA_1=" + WAUtil.getApkSha1(context) +
                ", Facebook_KeyHash=" + WAUtil.getApkKeyHash(context);
        String appMsg = "appId=" + mSdkAppId +
                ", clientId=" + mClientId +
                ", package=" + (isOfficialPackage() ? "official" : "google") +
                ", channel=" + metaData.getString(META_KEY_SDK_OFFICIAL_CHANNEL, "");

        if (!LogUtil.isDebugMode()) {
            Log.w("WA_INTERFACE_5.3.0", packMsg);
            Log.w("WA_INTERFACE_5.3.0", appMsg);
            WACommonProxy.log(Log.WARN, "WA_INTERFACE_5.3.0", packMsg);
            WACommonProxy.log(Log.WARN, "WA_INTERFACE_5.3.0", appMsg);
        } else {
            LogUtil.w("WA_INTERFACE_5.3.0", packMsg);
            LogUtil.w("WA_INTERFACE_5.3.0", appMsg);
        }
    }

    /**
     * Lists the assets "wingsdk" folder and merges every matching implementation config into
     * mSupportedComponents. putAll replaces a platform's whole module map when a later file
     * declares the same platform. Sets mInitComponent even after an I/O or parse error, so a
     * failed load is not retried.
     */
    public void initComponents(Context context) {
        if (mInitComponent) {
            LogUtil.d("WA_INTERFACE_5.3.0", "Components already init & skip");
            return;
        }

        try {
            InputStream configFileIs = null;
            WASdkConfig config = null;
            String[] configFileNames = context.getAssets().list(SDK_CONFIG_FILE_PATH);

            // Starts the fingerprint used when no main config file is found; each implementation
            // config appends "_" plus its version, e.g. versions "a" and "b" give "5.3.0_a_b".
            StringBuilder versionBuilder = new StringBuilder("5.3.0"); // SDK版本信息
            for (String configFileName : configFileNames) {
                if (configFileName.matches(SDK_CONFIG_FILE_REGULAR_EXPRESSION)) {
                    configFileIs = context.getAssets().open(SDK_CONFIG_FILE_PATH + "/" + configFileName);
                    WASdkConfig _config = WASdkConfigParser.parse(configFileIs);
                    if (_config != null) {
                        versionBuilder.append("_").append(_config.getVersion());
                        mSupportedComponents.putAll(_config.getSupportedComponents());
                    }
                } else if (SDK_CONFIG_FILE.equals(configFileName)) {
                    // The main config file stops the scan, so implementation files listed after it
                    // in the asset listing are not merged.
                    configFileIs = context.getAssets().open(SDK_CONFIG_FILE_PATH + "/" + SDK_CONFIG_FILE);
                    config = WASdkConfigParser.parse(configFileIs);
                    mSupportedComponents.putAll(config.getSupportedComponents());
                    // the main config file ends the scan
                    break;
                }
            }
            // When the main file was found its version alone becomes the fingerprint, and the
            // appended implementation versions are discarded.
            if (config == null) {
                mSdkFingerId = versionBuilder.toString();
            } else {
                mSdkFingerId = config.getVersion();
            }
        } catch (IOException e) {
            LogUtil.e("WA_INTERFACE_5.3.0", "sdk config file not found." + e);
        } catch (XmlPullParserException e) {
            LogUtil.e("WA_INTERFACE_5.3.0", "sdk config file parse error." + e);
        }
        mInitComponent = true;
        LogUtil.v("WA_INTERFACE_5.3.0", "Components init success");
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public void addProperty(String key, String value) {
        if (mProperties.containsKey(key)) {
            mProperties.remove(key);
        }
        mProperties.putString(key, value);
    }

    public String getProperty(String key) {
        return mProperties.getString(key, "");
    }

    /**
     * Captures static device and environment facts as a JSON string. The level, sessionId and
     * deviceId values come from this same singleton and reflect their state at the time
     * initialize() calls this.
     */
    private String createCollectionInfo(Context context) {
        JSONObject collectionInfoJson = new JSONObject();
        try {
            collectionInfoJson.putOpt("idfa", "");

            collectionInfoJson.putOpt("ipaAmount", 1);

            collectionInfoJson.putOpt("level", WASdkProperties.getInstance().getLevel());

            collectionInfoJson.putOpt("sessionId", WASdkProperties.getInstance().getSessionId());

            collectionInfoJson.putOpt("deviceId", WASdkProperties.getInstance().getDeviceId());

            collectionInfoJson.putOpt("device", android.os.Build.DEVICE);

            collectionInfoJson.putOpt("tz", WAUtil.getTimeZone());

            collectionInfoJson.putOpt("deviceType", WAUtil.getDeviceType());

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without a telephony service the operator falls back to VALUE_UNKNOWN rather than
            // failing.
            collectionInfoJson.putOpt("op", (telephonyManager == null) ? VALUE_UNKNOWN : telephonyManager.getNetworkOperatorName());

            NetworkInfo network = WANetworkManager.getInstance().getCurrentNetwork();
            collectionInfoJson.putOpt("network",
                    (network == null) ? VALUE_UNKNOWN : network.getTypeName());

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Formatted as width*height in pixels, e.g. "1080*2340".
            collectionInfoJson.putOpt("resolution", dm.widthPixels + "*" + dm.heightPixels);

            collectionInfoJson.putOpt("model", android.os.Build.MODEL);

            collectionInfoJson.putOpt("product", android.os.Build.PRODUCT);

            collectionInfoJson.putOpt("deviceBrand", android.os.Build.BRAND);
        } catch (JSONException e) {
            LogUtil.e(WASdkProperties.class.getSimpleName(), LogUtil.getStackTrace(e));
        }

        return collectionInfoJson.toString();
    }

    /**
     * Needs initialize() to have run, because mSdkConfigSPHelper is created there; the same holds
     * for getSDKType() and the patch id and version accessors.
     */
    public void setSDKType(int type) {
        mSdkConfigSPHelper.saveInt(WAConstants.SP_KEY_WA_SDK_TYPE, type);
    }

    public int getSDKType() {
        return mSdkConfigSPHelper.getInt(WAConstants.SP_KEY_WA_SDK_TYPE, WAConstants.WA_SDK_TYPE_FR);
    }

    /**
     * Ignored before initialize(), since the preferences helper does not exist yet.
     */
    public void setTrackingEnable(boolean enable) {
        if (mInitialized) {
            mSdkConfigSPHelper.saveBoolean(SP_KEY_ENABLE_TRACKING, enable);
        }
    }

    public boolean isTrackingEnabled() {
        // Reports tracking as enabled until initialize() has run, and the saved flag (default
        // true) after that.
        return !mInitialized || mSdkConfigSPHelper.getBoolean(SP_KEY_ENABLE_TRACKING, true);
    }

    /**
     * Also pushes the id to every registered tracking component, so each one reports under the
     * same user.
     */
    public synchronized void setUserId(String userId) {
        mUserId = userId;
        setUserIdForTrackModule(userId);
    }

    public synchronized String getUserId() {
        return mUserId;
    }

    public synchronized void setPlatformUserName(String platformUserName) {
        mPlatformUserName = platformUserName;
    }

    public synchronized String getPlatformUserName() {
        return mPlatformUserName;
    }

    /**
     * A usable id is non-empty and not VALUE_INVALID. For example, the first call with "123" posts
     * both the update and the first-enter notification to the main thread and clears the
     * first-enter flag, a later "456" posts only the update, and "-1" posts nothing and keeps the
     * flag.
     */
    public synchronized void setGameUserId(final String gameUserId) {
        boolean hasGameUserIdAfterSet = !TextUtils.isEmpty(gameUserId)
                && !VALUE_INVALID.equals(gameUserId);
        boolean isFirstEnterGame = mIsFirstEnterGame
                && hasGameUserIdAfterSet;

        LogUtil.i("WA_INTERFACE_5.3.0", "setGameUserId:" + gameUserId
                + " , last:" + mGameUserId
                + " , isCurrentFirstEnter:" + isFirstEnterGame);

        mGameUserId = gameUserId;

        // The user component is resolved under the "WINGA" platform; when none exists the id is
        // still stored but no observer is notified.
        final WAIUser userModule = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userModule != null) {
            if (hasGameUserIdAfterSet) {
                WAExecutor.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("WA_INTERFACE_5.3.0", "notify update game user id: " + gameUserId);
                        userModule.getUserObserver().notifyUpdateGameUserId(gameUserId);
                    }
                });
            }

            if (isFirstEnterGame) {
                WAExecutor.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("WA_INTERFACE_5.3.0", "notify first enter game: " + gameUserId);
                        userModule.getUserObserver().notifyFirstEnterGame();
                    }
                });
            }
        }

        // The flag is cleared even when no user component exists, so the first-enter event is
        // consumed either way.
        if (isFirstEnterGame) {
            mIsFirstEnterGame = false;
        }
    }

    public synchronized String getGameUserId() {
        return mGameUserId;
    }


    public synchronized void setGameUserNickname(String gameUserNickname) {
        mGameUserNickname = gameUserNickname;
        LogUtil.v("WA_INTERFACE_5.3.0", "SetNickName:" + gameUserNickname);
    }

    public synchronized String getGameUserNickname() {
        return mGameUserNickname;
    }

    public synchronized void setServerId(String serverId) {
        mServerId = serverId;
        LogUtil.v("WA_INTERFACE_5.3.0", "setServerId:" + serverId);
    }

    public synchronized String getServerId() {
        return mServerId;
    }

    public synchronized void setLevel(int level) {
        mLevel = level;
        LogUtil.v("WA_INTERFACE_5.3.0", "setLevel:" + level);
    }

    /**
     * For example, game user "42" on server "s1" is valid, while the logout defaults "-1" and
     * VALUE_UNKNOWN are not.
     */
    public boolean isGameInfoValid() {
        return !TextUtils.isEmpty(mGameUserId)
                && !TextUtils.isEmpty(mServerId)
                && !VALUE_INVALID.equals(mGameUserId)
                && !VALUE_UNKNOWN.equals(mServerId);
    }

    /**
     * Hashes the concatenated timestamp, app id and device id to MD5 hex; time 1000, app "A" and
     * device "D" hash the string "1000AD". Until the first call the session id stays
     * VALUE_UNKNOWN.
     */
    public synchronized void updateSessionId() {
        try {
            mSessionId = WAUtil.getMD5Hex(System.currentTimeMillis() + mSdkAppId + mDeviceId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public synchronized String getSessionId() {
        return mSessionId;
    }

    /**
     * Uses the same recipe as updateSessionId() but writes a separate field, so the app session
     * and the game session can be renewed independently.
     */
    public synchronized void updateAppSessionId() {
        try {
            mAppSessionId = WAUtil.getMD5Hex(System.currentTimeMillis() + mSdkAppId + mDeviceId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public synchronized String getAppSessionId() {
        return mAppSessionId;
    }

    public synchronized int getLevel() {
        return mLevel;
    }

    public synchronized String getSdkAppId() {
        return mSdkAppId;
    }

    public synchronized String getSdkAppKey() {
        return mSdkAppKey;
    }

    public synchronized String getSdkId() {
        return SDK_ID;
    }

    public synchronized int getPatchId() {
        return mSdkConfigSPHelper.getInt("wa_sdk_patch_id", 0);
    }

    public synchronized int getPatchVersion() {
        return mSdkConfigSPHelper.getInt("wa_sdk_patch_version", 0);
    }

    public synchronized String getAppPackageName() {
        return mAppPackageName;
    }

    public synchronized int getPublishAppVer() {
        return mPublishAppVer;
    }

    public synchronized void setPatchVersion(int version) {
        mSdkConfigSPHelper.saveInt("wa_sdk_patch_version", version);
    }

    public synchronized String getSdkFingerId() {
        return mSdkFingerId;
    }

    public synchronized String getOS() {
        return mOS;
    }

    public synchronized String getSdkRequestBaseUrl() {
        return mSdkBaseUrl;
    }

    public synchronized String getAndroidId() {
        return mAndroidId;
    }

    /**
     * Before initialize() the id is only held in memory and flagged, and initialize() saves it
     * later.
     */
    public synchronized void setClientId(String clientId) {
        mClientId = clientId;
        if (mSdkConfigSPHelper == null) {
            mClientSetWithUnSave = true;
        } else {
            // save into SharePreference
            mSdkConfigSPHelper.saveString("wa_sdk_client_id", clientId);
        }
    }

    public synchronized String getClientId() {
        // Reloads through WACoreProxy while the id is still the VALUE_UNKNOWN constant, for
        // example after clearClientId().
        if (mClientId == VALUE_UNKNOWN) {
            mClientId = WACoreProxy.getClientId(getApplicationContext());
        }
        return mClientId;
    }

    public synchronized String getDeviceId() {
        return mDeviceId;
    }

    public synchronized String getMac() {
        return mMac;
    }

    public synchronized String getChannel() {
        return mChannel;
    }

    /**
     * Rewrites the cached JSON with the current session id, level and network type and stores the
     * result back, so callers always see fresh values for those three fields. On a JSON error the
     * previous string is returned unchanged.
     */
    public synchronized String getCollectionInfo() {
        // update session ID
        try {
            JSONObject collectionInfoJson = new JSONObject(mCollectionInfo);
            if (collectionInfoJson.has("sessionId")) {
                collectionInfoJson.remove("sessionId");
            }
            collectionInfoJson.putOpt("sessionId", WASdkProperties.getInstance().getSessionId());

            if (collectionInfoJson.has("level")) {
                collectionInfoJson.remove("level");
            }
            collectionInfoJson.putOpt("level", WASdkProperties.getInstance().getLevel());

            if (collectionInfoJson.has("network")) {
                collectionInfoJson.remove("network");
            }
            NetworkInfo network = WANetworkManager.getInstance().getCurrentNetwork();
            collectionInfoJson.putOpt("network", (network == null) ? VALUE_UNKNOWN : network.getTypeName());
            mCollectionInfo = collectionInfoJson.toString();
        } catch (JSONException e) {
            LogUtil.e("WA_INTERFACE_5.3.0", LogUtil.getStackTrace(e));
        }
        return mCollectionInfo;
    }

    /**
     * Requires a user id other than VALUE_INVALID and a non-empty saved login token. Before
     * initialize() the login helper is null, so the result is false.
     */
    public synchronized boolean isLogin() {
        String token = null == mLoginSPHelper ? null : mLoginSPHelper.getString("wa_sdk_login_wa_token", "");
        return !StringUtil.isEmpty(mUserId)
                && !VALUE_INVALID.equals(mUserId)
                && !StringUtil.isEmpty(token);
    }

    public synchronized boolean isOnServer() {
        return !StringUtil.isEmpty(mServerId)
                && !VALUE_UNKNOWN.equals(mServerId);
    }

    /**
     * Restores the user fields to their constructor defaults. It does not clear the saved login
     * token or the first-enter flag.
     */
    public synchronized void logout() {
        mUserId = VALUE_INVALID;
        mGameUserId = VALUE_INVALID;
        mServerId = VALUE_UNKNOWN;
        mLevel = 0;
        mPlatformUserName = "";
        mGameUserNickname = "";
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
        LogUtil.setDebugMode(mDebugMode);
    }

    public boolean isDebugMode() {
        return mDebugMode;
    }

    /**
     * Before initialize() this reports enabled, while isHotPatchEnabled() below reports disabled;
     * both read saved flags that default to true afterwards.
     */
    public boolean isExtendEnabled() {
        if (!mInitialized) {
            return true;
        }
        return mSdkConfigSPHelper.getBoolean("wa_sdk_enable_extend", true);
    }

    public boolean isHotPatchEnabled() {
        if (!mInitialized) {
            return false;
        }
        return mSdkConfigSPHelper.getBoolean("wa_sdk_enable_patch", true);
    }

    /**
     * Platform aliases are folded first, e.g. "GUEST" and "APPSELF" resolve to "WINGA", and the
     * two integration ids resolve to "GHGL", so callers can pass either form.
     */
    public synchronized boolean isComponentSupported(String platform, String module) {
        if (StringUtil.isEmpty(platform)
                || StringUtil.isEmpty(module)) {
            return false;
        }

        if (isGhglPlatform(platform)) {
            platform = "GHGL";
        } else if (isWaLoginPlatform(platform)) {
            platform = "WINGA";
        }

        synchronized (mSupportedComponents) {
            if (mSupportedComponents.containsKey(platform)) {
                return mSupportedComponents.get(platform).containsKey(module);
            }

            return false;
        }
    }

    public synchronized WAComponent getComponent(String platform, String module) {
        if (StringUtil.isEmpty(platform)
                || StringUtil.isEmpty(module)) {
            return null;
        }

        if (isGhglPlatform(platform)) {
            platform = "GHGL";
        } else if (isWaLoginPlatform(platform)) {
            platform = "WINGA";
        }

        synchronized (mSupportedComponents) {
            if (mSupportedComponents.containsKey(platform)) {
                return mSupportedComponents.get(platform).get(module);
            }

            return null;
        }
    }

    /**
     * Returns the stored module map for the platform itself, not a new map, and TreeMap.get yields
     * null for a platform that has no entry; only an empty name gets a new empty map.
     */
    public synchronized SortedMap<String, WAComponent> getCompoentsByPlatform(String platform) {
        if (StringUtil.isEmpty(platform)) {
            return new TreeMap<>();
        }

        if (isGhglPlatform(platform)) {
            platform = "GHGL";
        } else if (isWaLoginPlatform(platform)) {
            platform = "WINGA";
        }

        synchronized (mSupportedComponents) {
            return mSupportedComponents.get(platform);
        }
    }

    /**
     * Scans every platform and keys the result by platform name; for example, if "WINGA" and
     * "GHGL" both provide "TRA", the result has those two entries.
     */
    public synchronized SortedMap<String, WAComponent> getComponentsByModule(String module) {
        if (StringUtil.isEmpty(module)) {
            return new TreeMap<>();
        }

        synchronized (mSupportedComponents) {
            SortedMap<String, WAComponent> map = new TreeMap<>();
            SortedMap<String, WAComponent> tempMap;
            Iterator<String> iterator = mSupportedComponents.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                tempMap = mSupportedComponents.get(key);
                if (tempMap.containsKey(module)) {
                    map.put(key, tempMap.get(module));
                }
            }

            return map;
        }
    }

    public boolean isMultiPlatformModule(String module) {
        return isGhglPlatform(module) || isWaLoginPlatform(module);
    }

    public boolean isWaLoginPlatform(String platform) {
        return "GUEST".equals(platform)
                || "WINGA".equals(platform)
                || "APPSELF".equals(platform);
    }

    public boolean isGhglPlatform(String platform) {
        return "R2_INTEGRATION".equals(platform)
                || "GHG_INTEGRATION".equals(platform);
    }

    public String getChannelDisplayName(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return "";
        }

        switch (channelId) {
            case "WINGA":
                return "Mobile/Email";
            case "R2_INTEGRATION":
                return "R2Games";
            case "GHG_INTEGRATION":
                return "Game Hollywood Games";
            default:
                return channelId;
        }
    }

    /**
     * Only values 1 and 2 are accepted and others are ignored. Before initialize() the value is
     * kept in memory, and initialize() saves it.
     */
    public void setLoginFlowType(int type) {
        if (1 == type || 2 == type) {
            mLoginFlowType = type;
            if (null != mLoginSPHelper) {
                mLoginSPHelper.saveInt("wa_sdk_login_flow", type);
            }
        }
    }

    public int getLoginFlowType() {
        return mLoginFlowType;
    }

    /**
     * Clears mInitialized before throwing so a later initialize() call runs again.
     */
    private void checkMetaData(Bundle metaData) {
        if (!metaData.containsKey(META_KEY_SDK_APP_ID)) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error: missing \"" + META_KEY_SDK_APP_ID + "\"");
        }

        if (!metaData.containsKey(META_KEY_SDK_APP_KEY)) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error: missing \"" + META_KEY_SDK_APP_KEY + "\"");
        }
    }

    /**
     * Resolves each component that serves the "TRA" module through the factory and passes it the
     * user id; components that do not resolve are skipped.
     */
    private void setUserIdForTrackModule(String userId) {
        SortedMap<String, WAComponent> components = getComponentsByModule("TRA");
        for (WAComponent component : components.values()) {
            WAITrack track = (WAITrack) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (track != null) {
                track.setUserId(userId);
            }
        }
    }

    /**
     * Sets placeholder defaults: VALUE_UNKNOWN for device-derived ids, VALUE_INVALID for user ids
     * and 0 for level. Login and game checks compare against these values.
     */
    private WASdkProperties() {
        mSupportedComponents = new TreeMap<String, SortedMap<String, WAComponent>>();
        mInitComponent = false;

        mInitialized = false;
        mDebugMode = false;
        mProperties = new Bundle();

        mSdkFingerId = VALUE_UNKNOWN;
        mOS = DEFAULT_PLATFORM;
        mAppPackageName = "";
        mAndroidId = VALUE_UNKNOWN;
        mClientId = VALUE_UNKNOWN;
        mDeviceId = VALUE_UNKNOWN;
        mMac = VALUE_UNKNOWN;

        mPlatformUserName = "";
        mUserId = VALUE_INVALID;
        mGameUserId = VALUE_INVALID;
        mGameUserNickname = "";
        mServerId = VALUE_UNKNOWN;
        mLevel = 0;

        mChannel = "";

        mLoginFlowType = 1;

        mCollectionInfo = "";

        mIsFirstEnterGame = true;

        mClientSetWithUnSave = false;

        userFlag = "";
    }

    public void setUserFlag(String userFlag) {
        this.userFlag = userFlag;
    }

    public String getUserFlag() {
        return userFlag;
    }

    /**
     * Uses a marker key in the config preferences so the saved client id is blanked at most once
     * per install; after the marker is written, later calls change nothing.
     */
    public void clearClientId(Context context) {
        WASharedPrefHelper sdkConfigSPHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        String clearFlag = sdkConfigSPHelper.getString("wa_sdk_ddts_marwee_clientId", null);
        if (clearFlag == null) {
            sdkConfigSPHelper.saveString("wa_sdk_client_id", "");
            mClientId = VALUE_UNKNOWN;
            sdkConfigSPHelper.saveString("wa_sdk_ddts_marwee_clientId", "1");
        }
    }

    public Context getApplicationContext() {
        return this.mApplicationContext;
    }

    public boolean isRunningOnPlayGamesPC() {
        return mIsRunningOnPlayGamesPC;
    }


    /**
     * Exact, case-sensitive match against two channel names, whereas isGooglePackage() below
     * ignores case and also accepts an empty channel.
     */
    public boolean isOfficialPackage() {
        return "Site".equals(mOfficialChannel)
                || "Rtwogames".equals(mOfficialChannel);
    }

    public boolean isGooglePackage() {
        return TextUtils.isEmpty(mOfficialChannel)
                || mOfficialChannel.equalsIgnoreCase("GOOGLE");
    }

    /**
     * Setting true lets the next usable game user id trigger the first-enter notification again.
     */
    public void setFirstEnterGame(boolean isFirstEnterGame) {
        this.mIsFirstEnterGame = isFirstEnterGame;
    }
}
