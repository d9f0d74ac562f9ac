/*
 * Static entry points that route SDK calls to core components obtained from WAComponentFactory by
 * a key and the module "CORE". initialize sets up lifecycle tracking, networking and properties,
 * then asks the "WINGA" core component to load parameters asynchronously. Only after that load
 * succeeds are all registered core components, the CMP component, install-campaign reporting and
 * payment initialized. Methods that act on every core component iterate the keys returned by
 * WASdkProperties.getComponentsByModule("CORE"); getters and UI calls use the "WINGA" component
 * alone and fall back to an empty string or do nothing when it is absent. The one piece of shared
 * state is the retry counter for parameter loading.
 */
package com.wa.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.wa.sdk.cmp.WAICmp;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAActivityLifecycleUtil;
import com.wa.sdk.common.utils.WACPHelper;
import com.wa.sdk.pay.WAPayProxy;

import java.util.Map;

public final class WACoreProxy {

    /**
     * Counts failed parameter loads for the current initialize call. It is static, so it is reset
     * at the start of each initialize and shared by every retry of the same callback.
     */
    private static int mRetryInitTimes = 0;

    public static void initialize(@NonNull Activity activity, WACallback<Void> callback) {
        mRetryInitTimes = 0;
        // The application context, not the Activity, is passed to networking, properties and
        // parameter loading, including the delayed retries.
        Context context = activity.getApplicationContext();

        WAActivityLifecycleUtil.getInstance().init(activity);
        WANetworkManager.getInstance().initialized(context);
        WASdkProperties.getInstance().initialize(context);

        // Without the "WINGA" core component nothing can load parameters, so the caller gets -102
        // and none of the later modules are set up.
        WAICore coreComponent = WAComponentFactory.createComponent("WINGA", "CORE");
        if (coreComponent == null) {
            if (callback != null) {
                callback.onError(-102, "initialize sdk fail, you need integrate WA Sdk first.", null, null);
            }
            return;
        }

        coreComponent.loadParameterAsync(context, new WACallback<Void>() {
            @Override
            public void onSuccess(int i, String s, Void unused) {
                // On success the order is fixed: mark first entry, initialize every core
                // component, then CMP, then the campaign report and payment, and only then report
                // 200 to the caller.
                WASdkProperties.getInstance().setFirstEnterGame(true);

                // 初始化各个模块
                coreInitialize(activity);
                cmpInitialize(activity);

                // 参数加载成功，再去上传买量数据
                reportInstallCampaign(context);

                // The pay flag is cleared right before WAPayProxy.initialize, which is given a
                // null callback, so payment results never reach the caller's callback.
                WAPayProxy.isInitialized = false;
                WAPayProxy.initialize(activity, null);

                if (null != callback) {
                    callback.onSuccess(200, "Success", null);
                }
            }

            @Override
            public void onCancel() {
                // A cancel is passed straight to the caller, with no retry and no change to the
                // counter.
                if (null != callback) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int errorCode, String msg, Void unused, Throwable throwable) {
                // Worked count: failures 1 through 5 each schedule another load, and the sixth
                // failure (counter 6) stops and forwards the last error code and message, so there
                // are at most six load attempts per initialize.
                mRetryInitTimes++;
                if (mRetryInitTimes > 5) {
                    LogUtil.e("WA_INTERFACE_5.3.0", "initialize sdk fail, please check network.");

                    if (null != callback) {
                        callback.onError(errorCode, msg, null, null);
                    }

                } else {
                    // The retry is posted to the main looper after 1000 ms and reuses this same
                    // callback object, so the counter and the caller's callback carry over to the
                    // next attempt.
                    LogUtil.w("WA_INTERFACE_5.3.0", "initialize sdk fail, retry times:" + mRetryInitTimes + ", error:" + errorCode + ", " + msg);
                    // 延迟1秒后重试
                    new Handler(Looper.getMainLooper()).postDelayed(() -> coreComponent.loadParameterAsync(context, this), 1000);
                }
            }
        });
    }

    /**
     * CMP setup is optional: with no "WINGA" CMP component it is skipped without any error.
     */
    private static void cmpInitialize(@NonNull Activity activity) {
        WAICmp cmpComponent = WAComponentFactory.createComponent("WINGA", "CMP");
        if (null != cmpComponent) {
            cmpComponent.initialize(activity);
        }
    }

    public static void setClientId(String clientId) {
        WASdkProperties.getInstance().setClientId(clientId);
    }

    public static void setUserId(String userId) {
        WASdkProperties.getInstance().setUserId(userId);
    }

    public static void setGameUserId(String gameUserId) {
        WASdkProperties.getInstance().setGameUserId(gameUserId);
    }

    public static void setNickname(String nickname) {
        WASdkProperties.getInstance().setGameUserNickname(nickname);
    }

    public static void setUserFlag(String userFlag) {
        WASdkProperties.getInstance().setUserFlag(userFlag);
    }

    public static String getUserFlag() {
        return WASdkProperties.getInstance().getUserFlag();
    }

    public static void setServerId(String serverId) {
        WASdkProperties.getInstance().setServerId(serverId);
    }

    public static void setLevel(int level) {
        WASdkProperties.getInstance().setLevel(level);
    }

    public static void setDebugMode(boolean debugMode) {
        if (debugMode) {
            LogUtil.e("WA_INTERFACE_5.3.0", "调试已经开启 setDebugMode:" + debugMode);
        } else {
            Log.d("WA_INTERFACE_5.3.0", "调试关闭 setDebugMode:" + debugMode);
        }

        // The flag is stored first, then pushed to every core component registered under "CORE",
        // each looked up again by its key.
        WASdkProperties.getInstance().setDebugMode(debugMode);

        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("CORE");
        for (String key : components.keySet()) {
            WAICore coreComponent = WAComponentFactory.createComponent(key, "CORE");
            if (coreComponent != null) {
                coreComponent.setDebugMode(debugMode);
            }
        }
    }

    /**
     * Returns an empty string, never null, when the "WINGA" core component is missing;
     * getPrivacyUpdateTime and getPrivacyUrl use the same fallback.
     */
    public static String getClientId(@NonNull Context context) {
        WAICore coreComponent = WAComponentFactory.createComponent("WINGA", "CORE");
        if (null != coreComponent) {
            return coreComponent.getClientId(context);
        }
        return "";
    }

    /**
     * 获取隐私协议上次更新时间
     */
    public static String getPrivacyUpdateTime(@NonNull Context context) {
        WAICore coreComponent = WAComponentFactory.createComponent("WINGA", "CORE");
        if (null != coreComponent) {
            return coreComponent.getPrivacyUpdateTime(context);
        }
        return "";
    }

    public static String getPrivacyUrl(@NonNull Context context) {
        WAICore coreComponent = WAComponentFactory.createComponent("WINGA", "CORE");
        if (null != coreComponent) {
            return coreComponent.getPrivacyUrl(context);
        }
        return "";
    }

    /**
     * If the component is missing the callback is never invoked, so no reply arrives; showOpenUrl
     * behaves the same way.
     */
    public static void showPrivacyUI(@NonNull Context context, @NonNull WACallback<WAResult> callback) {
        WAICore coreComponent = WAComponentFactory.createComponent("WINGA", "CORE");
        if (null != coreComponent) {
            coreComponent.showPrivacyUI(context, callback);
        }
    }

    public static void showOpenUrl(@NonNull Context context, @NonNull WACallback<WAResult> callback) {
        WAICore core = WAComponentFactory.createComponent("WINGA", "CORE");
        if (null != core) {
            core.showOpenUrl(context, callback);
        }
    }

    /**
     * 初始化平台核心模块
     *
     */
    private static void coreInitialize(@NonNull Activity activity) {
        // Initializes every registered core component, not only "WINGA"; a key for which the
        // factory returns null is skipped.
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("CORE");
        for (String key : components.keySet()) {
            WAICore coreComponent = WAComponentFactory.createComponent(key, "CORE");
            if (coreComponent != null) {
                coreComponent.initialize(activity);

                // When isGooglePackage is true and the key is "GHGL" or "GHGP", a debug tip flags
                // that module's integration; the component has already been initialized by then.
                boolean isGooglePackage = WASdkProperties.getInstance().isGooglePackage();
                boolean isGoogleComponent = "GHGL".equals(key) || "GHGP".equals(key);
                if (isGooglePackage && isGoogleComponent) {
                    WACPHelper.tipsDebug("接入错误：非官网包无需接入 " + key + " 模块");
                }
            }
        }
    }

    /**
     * 上报买量信息
     */
    private static void reportInstallCampaign(@NonNull Context context) {
        WAICore coreComponent = WAComponentFactory.createComponent("WINGA", "CORE");
        if (null != coreComponent) {
            coreComponent.reportInstallCampaign(context);
        }
    }

    /**
     * 组件销毁，在App退出时调用
     */
    public static void destroy(@NonNull Context context) {
        // Each registered core component is destroyed with the given context; keys that yield no
        // component are skipped.
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("CORE");
        for (String key : components.keySet()) {
            WAICore coreComponent = WAComponentFactory.createComponent(key, "CORE");
            if (coreComponent != null) {
                coreComponent.destroy(context);
            }
        }
    }

    /**
     * Unlike the other lookups, the component key comes from the caller. An unknown key counts as
     * a successful exit with code 200, while a found component decides when and how the callback
     * fires.
     */
    public static void exitGame(Activity activity, @NonNull String key, WACallback<WAResult> callback) {
        WAICore coreComponent = WAComponentFactory.createComponent(key, "CORE");
        if (null == coreComponent) {
            if (null != callback) {
                callback.onSuccess(200, "exit success", null);
            }
        } else {
            coreComponent.exitGame(activity, callback);
        }
    }

    /**
     * 清除渠道账号
     */
    public static void clearClientId(Context context) {
        WASdkProperties.getInstance().clearClientId(context);
    }
}
