/*
 * Shows a draggable floating entry button on the app's activities and opens a signed web page from
 * it. init registers activity lifecycle callbacks and a user observer, and for sensor-landscape
 * hosts it also builds an orientation listener. showFloating chooses between hiding, enabling at
 * once, or asking the server per user, using online client parameters, test-device status and the
 * last enabled user. The maps activities and floatingEntries, both keyed by activity.toString(),
 * are the shared state kept in step by the lifecycle callbacks, enableFloating and disable. init
 * must run before a page can open, since openFloatingPage reads the loginSession created there.
 */
package com.wa.sdk.wa.user.floating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACommCallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WACPHelper;
import com.wa.sdk.common.utils.WAUiUtils;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.observer.WAUserObserver;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.common.logcat.ui.activity.LogcatActivity;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.deletion.ui.WAAccountDeletionActivity;
import com.wa.sdk.wa.user.ui.activity.GameReviewDialogActivity;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class FloatingWebManager {

    private final static String TAG = "FloatingWebManager";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static FloatingWebManager instance;

    /**
     * Guards init against running twice; reset clears it when the last tracked activity is
     * destroyed, so the next init registers everything again.
     */
    private boolean initialized;
    /**
     * True between enableFloating and disable or reset; onActivityStarted and onActivityResumed
     * act on entries only while it is set.
     */
    private boolean floatingEnabled;
    /**
     * User id recorded by the last enableFloating; a later showFloating for the same user skips
     * the server switch request. Neither disable nor reset clears it.
     */
    private String lastEnableUserId;
    /**
     * Created in init and read by openFloatingPage for the last login platform and the platform
     * user id.
     */
    private WALoginSession loginSession;

    /**
     * Icon address taken from the "icon1" field of the switch response, and empty until one
     * arrives; each FloatingButton created afterwards receives it.
     */
    private String floatingIconUrl = "";
    // 当前横屏旋转方向 (n*90 中的 n, 1 或 3) 或 -1
    private int currentRotation = -1;
    // 用于检测手机旋转方向状态
    private OrientationEventListener orientationListener;
    // 宿主 Activity 集合 - 当 Activity orientation 为 ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE 时才进行方向检测
    private final LinkedHashMap activities = new LinkedHashMap<>();

    /**
     * Maps each activity's toString() key to its FloatingButton; addEntry returns early on an
     * existing key, so an activity has at most one button.
     */
    @SuppressLint("StaticFieldLeak")
    private final LinkedHashMap floatingEntries = new LinkedHashMap<>();
    // 同时运行的 activity
    private int startedActivityCount = 0;

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private FloatingWebManager() {
    }

    /**
     * 根据在线参数及当前用户浮窗配置显示浮窗入口
     */
    public void showFloating() {
        LogUtil.d("WA_INTERFACE_5.3.0", "start show floating ...");
        // 重置浮窗可见标记
        floatingVisible = false;
        // 先隐藏已有的浮窗入口
        disable();
        WAParameterResult cliParam = WASdkOnlineParameter.getInstance().getClientParameter();
        final int switchValue = cliParam.getFloatingPageSwitch();
        // Switch values 1 and 2 both count as on; any other value, for example 0, leaves the
        // feature off for normal devices.
        final boolean switchOn = switchValue == 1 || switchValue == 2;
        // Test devices show the entry whatever the switch says, and skip both the user check and
        // the server request.
        if (cliParam.getIsTestDevice() == 1) {
            if (!switchOn) {
                WACPHelper.tipsDebug("未开启浮窗，当前仅对测试设备显示");
            }
            LogUtil.w(SdkConstants.logTag, TAG, "test devices always need to show floating entry. " + "floatingPageSwitch:" + switchValue);
            enableFloating();
            return;
        }
        if (!switchOn) {
            LogUtil.w(SdkConstants.logTag, TAG, "disable function, floatingPageSwitch: " + switchValue);
            return;
        }
        final String curUserId = WASdkProperties.getInstance().getUserId();
        // Same user as the last enable: the earlier server answer is reused without a new request.
        if (curUserId.equals(lastEnableUserId)) {
            LogUtil.w(SdkConstants.logTag, TAG, "enable function, userId:" + curUserId + " = lastEnableUser:" + lastEnableUserId);
            enableFloating();
            return;
        }
        // Only a successful response with switch 1 enables the entry; a missing field defaults to
        // 0, and this callback handles success only, so any other outcome leaves the entry hidden.
        fetchFloatingSwitch(new WACommCallback<WAResult>() {
            @Override
            public void onSuccess(int code, String message, WAResult t) {
                super.onSuccess(code, message, t);
                JSONObject data = (JSONObject) t.getData();
                int psw = data.optInt("switch", 0);
                // The icon is stored even when the switch is off, so a later enable for a test
                // device can still use it.
                floatingIconUrl = data.optString("icon1", "");
                if (psw == 1) {
                    enableFloating();
                }
            }
        });
    }

    /**
     * 隐藏浮窗相关。
     */
    public void disable() {
        // Cleared before the buttons are removed so that activities started from now on get no new
        // button.
        floatingEnabled = false;
        // The listener exists only when init saw a sensor-landscape host, hence the null check.
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.disable();
            LogUtil.v(SdkConstants.logTag, TAG, "OrientationEventListener disable");
        }
        // Removes buttons from every tracked activity but keeps the activities tracked, so a later
        // enableFloating can add them back.
        Iterator<Map.Entry<String, Activity>> iterator = activities.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Activity> entry = iterator.next();
            removeEntry(entry.getValue());
        }
    }

    /**
     * 浮窗完整显示标记。
     */
    public static boolean floatingVisible = false;

    /**
     * @return 单例
     */
    public static FloatingWebManager getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (FloatingWebManager.class) {
                if (instance == null) {
                    instance = new FloatingWebManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registered in init; a game user id change reruns the whole showFloating decision on the
     * calling thread.
     */
    private final WAUserObserver userObserver = new WAUserObserver() {
        @Override
        public void onUpdateGameUserId(String userId) {
            // 切换到其他账号后，浮窗入口实时更新.
            showFloating();
        }

        @Override
        public void onLogout() {
            // 若之前有浮窗入口，登出后旧的浮窗入口需要删除.
            WAExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    disable();
                }
            });
        }
    };

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // A count going from 0 to 1 means the app returned to the foreground; the orientation
            // listener restarts then, whether or not the entry is enabled.
            if (startedActivityCount == 0) {
                LogUtil.v(SdkConstants.logTag, TAG, "onActivityStarted: 进入前台");
                // 每次回到前台恢复方向监听器，目前只有横屏才用到
                if (orientationListener != null && orientationListener.canDetectOrientation()) {
                    orientationListener.enable();
                }
            }
            startedActivityCount++;
            // The key is toString(), which by default starts with the activity's class name;
            // addEntry relies on this for its page filters.
            String key = activity.toString();
            activities.put(key, activity);
            // 浮窗已启用时为该页面添加入口
            if (floatingEnabled) {
                // addEntry ignores keys that already have a button, so restarting an activity does
                // not add a second one.
                addEntry(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount--;
            // A count of zero means no activity is started, so the sensor listener stops while the
            // app is in the background.
            if (startedActivityCount == 0) {
                LogUtil.v(SdkConstants.logTag, TAG, "onActivityStopped: 进入后台");
                if (orientationListener != null && orientationListener.canDetectOrientation()) {
                    orientationListener.disable();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // A destroyed activity loses both its tracking and its button; once none are left,
            // reset lets the next init start fresh.
            String key = activity.toString();
            activities.remove(key);
            removeEntry(activity);
            if (activities.isEmpty()) {
                reset();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            String key = activity.toString();
            // 如果应当展示浮窗, 则加载位置更新
            if (floatingEnabled && floatingEntries.containsKey(key)) {
                FloatingButton entry = (FloatingButton) floatingEntries.get(key);
                LogUtil.v(SdkConstants.logTag, TAG, "回到前台，更新:" + key + "," + (entry != null));
                if (entry != null) {
                    entry.applyCutoutMargin(1000);
                }
            }
        }
    };

    /**
     * Clears only the two flags; lastEnableUserId, floatingIconUrl and the orientation listener
     * survive a reset.
     */
    private void reset() {
        LogUtil.v(SdkConstants.logTag, TAG, "exit and reset.");
        initialized = false;
        floatingEnabled = false;
    }

    private void enableFloating() {
        floatingEnabled = true;
        floatingVisible = FloatingHelper.shouldShowFullButton();
        // Records the user so that the next showFloating for the same user enables directly.
        lastEnableUserId = WASdkProperties.getInstance().getUserId();
        // 恢复方向监听
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
            LogUtil.v(SdkConstants.logTag, TAG, "OrientationEventListener enable");
        }
        // Tries every tracked activity; addEntry skips dead, duplicate and excluded pages.
        Iterator<Map.Entry<String, Activity>> iterator = activities.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Activity> entry = iterator.next();
            addEntry(entry.getValue());
        }
        // 尝试自动触发浮窗
        boolean shouldAutoOpen = FloatingHelper.shouldAutoShowFloating();
        LogUtil.d("WA_INTERFACE_5.3.0", TAG, "try auto open floating page , enable:"
                + floatingEnabled + " , auto:" + shouldAutoOpen);
        if (floatingEnabled && shouldAutoOpen) {
            // Auto-open uses the first activity in insertion order, i.e. the earliest tracked one
            // not yet destroyed, such as the init activity while it lives.
            Iterator<Map.Entry<String, Activity>> it = activities.entrySet().iterator();
            Map.Entry<String, Activity> entry = it.next();
            // The page opens only from a live activity; otherwise the attempt is just logged.
            if (entry != null && entry.getValue() != null && WAUiUtils.isActivityAlive(entry.getValue())) {
                Activity act = entry.getValue();
                FloatingHelper.trackAutoOpen(act);
                openFloatingPage(act, true);
            } else {
                LogUtil.w(SdkConstants.logTag, "auto open floating page error , activity is null or destroy. - " + entry);
            }
        }
    }

    public void init(Activity activity) {
        if (initialized) {
            LogUtil.w(SdkConstants.logTag, TAG, "already init.");
            return;
        }
        // The init activity is tracked by hand because its own start happened before the callbacks
        // were registered, which is also why the started count begins at 1.
        activities.put(activity.toString(), activity);
        // Unregistering first keeps the callbacks from being registered twice when init runs again
        // after a reset.
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        startedActivityCount = 1;

        loginSession = new WALoginSession(WASdkProperties.getInstance().getApplicationContext());
        WASdkLogin.getInstance().registerUserObserver(userObserver);

        LogUtil.v(SdkConstants.logTag, TAG, "OrientationEventListener activity orientation(" +
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE + "):" +
                activity.getRequestedOrientation());

        // Only sensor-landscape hosts get a listener; it is created here but enabled later, by
        // enableFloating or by a return to the foreground.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            // 横屏时检测屏幕方向
            orientationListener = new OrientationEventListener(activity.getApplicationContext()) {

                // Used only to log changes between the four buckets.
                private int lastOrientation = -1;

                @Override
                public void onOrientationChanged(int orientation) {
                    if (orientation == ORIENTATION_UNKNOWN) {
                        return;
                    }
                    int nowOrientation;
                    // A reading maps to bucket n only within 20 degrees of n*90, bounds excluded:
                    // 95 gives 1, 350 gives 0, 70 and 140 give unknown.
                    int uprightLen = 20;
                    // 屏幕方向为横向(目前仅对横向处理)，通过传感器判断设备顶部的朝向.
                    if (orientation > 360 - uprightLen || orientation < uprightLen) {
                        nowOrientation = 0;
                    } else if (orientation > 90 - uprightLen && orientation < 90 + uprightLen) {
                        nowOrientation = 1;
                    } else if (orientation > 180 - uprightLen && orientation < 180 + uprightLen) {
                        nowOrientation = 2;
                    } else if (orientation > 270 - uprightLen && orientation < 270 + uprightLen) {
                        nowOrientation = 3;
                    } else {
                        nowOrientation = ORIENTATION_UNKNOWN;
                    }
                    if (nowOrientation != ORIENTATION_UNKNOWN && lastOrientation != nowOrientation) {
                        LogUtil.v(SdkConstants.logTag, TAG, "OrientationEventListener change orientation " +
                                "(n*90) last:" + lastOrientation + ", now:" + nowOrientation);
                        lastOrientation = nowOrientation;
                    }
                    // Only the landscape buckets 1 and 3 update currentRotation; 0 and 2 leave the
                    // last landscape value in place. Example: from -1, a reading of 85 sets 1 and
                    // moves every button; a later 265 sets 3 and moves them again.
                    if ((nowOrientation == 1 || nowOrientation == 3) && currentRotation != nowOrientation) {
                        LogUtil.i(SdkConstants.logTag, TAG, "OrientationEventListener notify change, " +
                                "mCurrentRotation:" + currentRotation + ", nowRotation" + nowOrientation);
                        currentRotation = nowOrientation;
                        // 方向发生变更, 更新位置
                        Iterator<Map.Entry<String, FloatingButton>> it = floatingEntries.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, FloatingButton> entry = it.next();
                            entry.getValue().applyCutoutMargin(2000);
                        }
                    }
                }
            };
        }
        initialized = true;
    }

    /**
     * A null activity is only logged; a key without a button is a no-op; otherwise the view is
     * removed before its map entry.
     */
    private void removeEntry(Activity activity) {
        if (activity == null) {
            LogUtil.w(SdkConstants.logTag, TAG, "remove entry fail, activity is null.");
            return;
        }
        String key = activity.toString();
        if (floatingEntries.containsKey(key)) {
            FloatingButton entry = (FloatingButton) floatingEntries.get(key);
            if (entry != null) {
                entry.remove();
            }
            floatingEntries.remove(key);
            LogUtil.v(SdkConstants.logTag, TAG, "remove entry: " + key);
        }
    }

    /**
     * Returns false for a dead activity, an existing button or an excluded page, and true after
     * adding a new button.
     */
    private boolean addEntry(Activity activity) {
        if (!WAUiUtils.isActivityAlive(activity)) {
            LogUtil.w(SdkConstants.logTag, TAG, "add entry fail, activity is null or destroy.");
            return false;
        }
        String key = activity.toString();
        if (floatingEntries.containsKey(key)) {
            return false;
        }
        // The filters match class names within the toString() key: the floating web page itself,
        // the review dialog, the account and deletion pages, the log page, and some other
        // packages' pages by name or prefix.
        if (key.contains(WAFloatingWebActivity.class.getName())) {
            return false;
        }
        if (key.contains(GameReviewDialogActivity.class.getName())) {
            return false;
        }
        if (key.contains(WAAccountActivity.class.getName()) ||
                key.contains(WAAccountDeletionActivity.class.getName())) {
            return false;
        }
        if (key.contains(LogcatActivity.class.getName())) {
            return false;
        }
        // 过滤 GHG 支付页面
        if (key.contains("com.wa.sdk.ghgp.pay.WAGhgpActivity")) {
            return false;
        }
        // 过滤 Google 广告页及 Play 相关页面
        if (key.contains("com.google.android.gms.ads.AdActivity") ||
                key.startsWith("com.google.android.play")) {
            return false;
        }
        // 过滤 LD SDK 页面
        if (key.startsWith("com.ld.open")||key.startsWith("com.ld.sdk")) {
            return false;
        }
        // 过滤 AIHelp 客服页
        if (key.contains("net.aihelp.ui.HostActivity")) {
            return false;
        }
        FloatingButton en = FloatingButton.create(activity, floatingIconUrl, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click hides the full button, records a user-initiated open, and opens the page
                // in non-auto mode.
                floatingVisible = false;
                FloatingHelper.trackUserOpen(activity);
                openFloatingPage(activity, false);
            }
        }, new FloatingButton.UpdateViewListener() {
            @Override
            public void onPositionChanged(int x, int y) {
                // A drag on one button moves every button to the same x and y, so all activities
                // share one position.
                floatingVisible = false;
                Iterator<Map.Entry<String, FloatingButton>> it = floatingEntries.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, FloatingButton> entry = it.next();
                    entry.getValue().placeAt(x, y);
                }
            }
        });
        floatingEntries.put(key, en);
        LogUtil.v(SdkConstants.logTag, TAG, "add entry: " + key);
        return true;
    }

    @SuppressLint("CheckResult")
    private void openFloatingPage(Activity activity, boolean isAuto) {
        WASdkProperties sdkProps = WASdkProperties.getInstance();
        WAParameterResult cliParam = WASdkOnlineParameter.getInstance().getClientParameter();
        final int pkType = cliParam.getPlatformPackageType();
        String platformGameId = cliParam.getPlatformGameId();
        String appId = sdkProps.getSdkAppId();
        String sdkPlatform = sdkProps.isOfficialPackage() ? "OFFICIAL" : "GOOGLE";
        String userId = sdkProps.getUserId();
        String lastLoginPlatform = loginSession.getLoginPlatform();
        // A platform user id is sent only for package type 0 with one login platform, or type 1
        // with the other; in every other case it is an empty string.
        boolean isGhgp = pkType == 0 &&
                "GHG_INTEGRATION".equals(lastLoginPlatform);
        boolean isR2 = pkType == 1 &&
                "R2_INTEGRATION".equals(lastLoginPlatform);
        String platformUserId;
        if (isGhgp || isR2) {
            platformUserId = loginSession.getPlatformUserId();
        } else {
            platformUserId = "";
            LogUtil.d(SdkConstants.logTag, TAG, "no platform user id, platformPackageType:"
                    + pkType + ", loginPlatform:" + lastLoginPlatform
                    + ", platformUserId:" + loginSession.getPlatformUserId());
        }
        String serverId = sdkProps.getServerId();
        String gameUserId = sdkProps.getGameUserId();
        String gameUsername = sdkProps.getGameUserNickname();
        String ts = System.currentTimeMillis() + "";
        // Insertion order matters: the same order builds the signing string here and the query
        // string in buildPageUrl.
        final LinkedHashMap params = new LinkedHashMap();
        params.put("platformGameId", platformGameId);
        params.put("platformUserId", platformUserId);
        params.put("appId", appId);
        params.put("platform", sdkPlatform);
        params.put("userId", userId);
        params.put("serverId", serverId);
        params.put("gameUserId", gameUserId);
        params.put("gameUserName", gameUsername);
        params.put("ts", ts);
        // 按顺序拼接参数值并追加 "{key}", Base64 后请求服务端签名, 签名作为 osign 参数
        StringBuilder sb = new StringBuilder();
        Iterator<String> it = params.keySet().iterator();
        while (it.hasNext()) {
            // Values are joined with no separator: for values "a" and "b" the text is "ab{key}"
            // before Base64.
            String value = (String) params.getOrDefault(it.next(), "");
            sb.append(value);
        }
        sb.append("{key}");
        String basedStr = WAUtil.encodeBase64(sb.toString());
        final LinkedHashMap<String, Object> mdp = new LinkedHashMap<>();
        mdp.put("type", 1);
        mdp.put("text", basedStr);
        // The page opens only once the server returns a signature; on error it is only logged and
        // nothing opens.
        new HttpTask("/v1/create_sign.do", HttpTask.getRequestParams(mdp), new WACommCallback<WAResult>() {
            @Override
            public void onSuccess(int code, String message, WAResult t) {
                JSONObject data = (JSONObject) t.getData();
                String textSign = data.optString("textSign", "");
                // The "textSign" field defaults to empty when missing, and the URL is still built.
                String url = buildPageUrl(params, textSign);
                WAFloatingWebActivity.startActivity(activity, url, isAuto);
            }

            @Override
            public void onError(int errCode, String errMsg, WAResult t, Throwable throwable) {
                LogUtil.e(SdkConstants.logTag, TAG, "create sign error(" + errCode + "):" + errMsg);
            }
        }).execute();
    }

    /**
     * Takes the base URL from the client parameters, then appends each parameter in map order with
     * osign last; Uri.Builder encodes each value.
     */
    private String buildPageUrl(LinkedHashMap params, String textSign) {
        WAParameterResult cliParam = WASdkOnlineParameter.getInstance().getClientParameter();
        Uri.Builder builder = Uri.parse(cliParam.getFloatingPageUrl()).buildUpon();
        Iterator<String> it = params.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            String value = (String) params.getOrDefault(key, "");
            builder.appendQueryParameter(key, value);
        }
        builder.appendQueryParameter("osign", textSign);
        return builder.build().toString();
    }

    /**
     * Sends the current user id on the network executor; the caller's callback receives the
     * result.
     */
    private void fetchFloatingSwitch(WACommCallback callback) {
        LinkedHashMap<String, Object> mdp = new LinkedHashMap<>();
        mdp.put("userId", WASdkProperties.getInstance().getUserId());
        new HttpTask("/v2/floating_page_switch.do", HttpTask.getRequestParams(mdp), callback)
                .executeOnExecutor(WAExecutor.getInstance().getExecutorNetwork());
    }

}
