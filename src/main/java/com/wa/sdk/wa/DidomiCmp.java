/*
 * Wraps the Didomi consent SDK as a process-wide singleton that starts it once with a consent
 * notice ID and passes consent on to every registered CMP_VENDOR component. initialize() takes the
 * notice ID from manifest meta-data or the online client parameters, registers event, ready and
 * error listeners, then starts Didomi. When there is no ID, no FragmentActivity or an exception,
 * vendors are told CMP is disabled instead. Once Didomi is ready, vendors are enabled and consent
 * is pushed to them, either then (when no collection is needed) or on each consent change.
 * userStatusCollected decides when AfterInitCallbacks run: at once unless a notice must be
 * collected, otherwise queued until hideNotice or onError runs them.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.wa.sdk.cmp.WAICmpVendor;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACommCallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WACPHelper;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;
import io.didomi.sdk.Regulation;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;
import io.didomi.sdk.models.CurrentUserStatus;

import java.util.ArrayList;
import java.util.Iterator;

public class DidomiCmp {

    private static volatile DidomiCmp instance;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock ensures only one instance is created.
     */
    public static DidomiCmp getInstance() {
        if (instance == null) {
            synchronized (DidomiCmp.class) {
                if (instance == null) {
                    instance = new DidomiCmp();
                }
            }
        }
        return instance;
    }

    /**
     * Raw list of pending AfterInitCallback objects, filled by addAfterInitCallback while a notice
     * is pending; runAfterInitCallbacks removes the entries it has run.
     */
    private final ArrayList afterInitCallbacks = new ArrayList<>();
    /**
     * Set in onReady when Didomi says user status must be collected, and cleared by hideNotice and
     * onError. It is false before Didomi is ready, so callbacks added that early run at once.
     */
    private boolean userStatusCollected;
    private String consentNoticeId; // 从 Manifest 和 Config 中取到的 ConsentNotice ID
    private boolean hasNoticeId; // 判断是否存在 consentNoticeId
    private boolean initialized; // 判断是否已经初始化CMP

    private DidomiCmp() {
    }

    /**
     * 通知所有 CMP_VENDOR 组件 CMP 已禁用
     */
    private void disableCmpVendors() {
        LogUtil.v(SdkConstants.logTag, "DidomiCmp", "call onDisableCmp");
        // Each key of the CMP_VENDOR module map is turned into a component through the factory,
        // and keys whose component comes back null are skipped.
        Iterator<String> iterator = WASdkProperties.getInstance().getComponentsByModule("CMP_VENDOR").keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            WAICmpVendor waiCmpVendor = (WAICmpVendor) WAComponentFactory.createComponent(key, "CMP_VENDOR");
            if (waiCmpVendor != null) {
                waiCmpVendor.onDisableCmp();
            }
        }
    }

    /**
     * 通知所有 CMP_VENDOR 组件 CMP 已启用
     */
    private void enableCmpVendors() {
        LogUtil.v(SdkConstants.logTag, "DidomiCmp", "call onEnableCmp");
        // Same walk over the CMP_VENDOR components as disableCmpVendors, calling onEnableCmp
        // instead.
        Iterator<String> iterator = WASdkProperties.getInstance().getComponentsByModule("CMP_VENDOR").keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            WAICmpVendor waiCmpVendor = (WAICmpVendor) WAComponentFactory.createComponent(key, "CMP_VENDOR");
            if (waiCmpVendor != null) {
                waiCmpVendor.onEnableCmp();
            }
        }
    }

    private void updateConsentState() {
        // The status is read only inside callWhenReady, so a call made before Didomi is ready is
        // deferred rather than querying the SDK early.
        callWhenReady(() -> {
            CurrentUserStatus userStatus = Didomi.getInstance().getCurrentUserStatus();

            CurrentUserStatus.VendorStatus googleAnalyticsStatus = userStatus.getVendors().get("googleana-4TXnJigR");

            CurrentUserStatus.VendorStatus googleStatus = userStatus.getVendors().get("google");

            // A vendor missing from the status map counts as not enabled, so each flag is false
            // unless its entry exists and is enabled.
            boolean googleGranted = googleAnalyticsStatus != null && googleAnalyticsStatus.getEnabled();
            boolean analyticsGranted = googleStatus != null && googleStatus.getEnabled();
            LogUtil.i(SdkConstants.logTag, "DidomiCmp", "setting consent state, Google:" + analyticsGranted + ", GoogleAnalytics:" + googleGranted + ", TCF: " + userStatus.getConsentString());
            Iterator<String> iterator = WASdkProperties.getInstance().getComponentsByModule("CMP_VENDOR").keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                WAICmpVendor waiCmpVendor = (WAICmpVendor) WAComponentFactory.createComponent(key, "CMP_VENDOR");
                if (waiCmpVendor != null) {
                    // updateConsent gets true only when both flags are true; for example, one
                    // vendor enabled and the other missing gives false. updateFirebaseConsent
                    // receives the two flags separately.
                    waiCmpVendor.updateConsent(googleGranted && analyticsGranted);
                    waiCmpVendor.updateFirebaseConsent(analyticsGranted, googleGranted);
                }
            }
        });
    }

    public void setupUi(FragmentActivity activity) {
        Didomi.getInstance().setupUI(activity);
    }

    private void showDebugTips() {
        // Debug builds only: when checkGdprApplicable reports false, including the code 400 answer
        // given when there is no notice ID, a tip says the consent dialog will not appear outside
        // the region where it applies.
        if (WACPHelper.isDebugMode()) {
            checkGdprApplicable(new WACommCallback() {
                @Override
                public void onSuccess(int code, String msg, Object obj) {
                    // Hands the untyped result to the Boolean overload; checkGdprApplicable always
                    // passes a Boolean here.
                    onSuccess(code, msg, (Boolean) obj);
                }

                public void onSuccess(int code, String msg, Boolean obj) {
                    if (!obj) {
                        WACPHelper.tipsDebug("调用成功，因不在生效地区将不显示Consent弹框，CP可忽略该问题。");
                    }
                }
            });
        }
    }

    public void initialize(Activity activity) {
        // This early return happens only after a successful start. The early returns below leave
        // initialized false, so a later call tries again.
        if (initialized) {
            LogUtil.d(SdkConstants.logTag, "DidomiCmp", "already initialize.");
            return;
        } else {
            Bundle bundle = WAUtil.getMataDatasFromManifest(activity);
            // The manifest meta-data value takes priority, and the online client parameter is used
            // only when the manifest gives no value or an empty one.
            if (bundle != null && !bundle.isEmpty() && bundle.containsKey("com.wa.sdk.CONSENT_NOTICE_ID")) {
                consentNoticeId = bundle.getString("com.wa.sdk.CONSENT_NOTICE_ID", "");
            }
            if (TextUtils.isEmpty(consentNoticeId)) {
                consentNoticeId = WASdkOnlineParameter.getInstance().getClientParameter().getConsentNoticeId();
            }
            hasNoticeId = TextUtils.isEmpty(consentNoticeId) ? false : true;
            if (!hasNoticeId) {
                LogUtil.w(SdkConstants.logTag, "DidomiCmp", "Not initialize Didomi, no config Notice ID.");
                // Without a notice ID, Didomi is never started, so vendors are told CMP is
                // disabled and checkGdprApplicable will answer false.
                disableCmpVendors();
                return;
            }
        }

        // Didomi's UI setup needs a FragmentActivity. Any other Activity disables the vendors and
        // reports an integration error through WACPHelper.crash.
        if (!(activity instanceof FragmentActivity)) {
            LogUtil.e(SdkConstants.logTag, "DidomiCmp", "Didomi initialize error, Activity object is not FragmentActivity");
            disableCmpVendors();
            WACPHelper.crash(WACPHelper.IntegrationError.ConsentActivityError);
            return;
        }
        setupUi((FragmentActivity) activity);

        try {
            // consentChanged pushes consent to the vendors again; hideNotice marks the notice as
            // no longer pending and runs the queued AfterInitCallbacks; showNotice only logs.
            Didomi.getInstance().addEventListener(new EventListener() {
                @Override
                public void consentChanged(ConsentChangedEvent event) {
                    super.consentChanged(event);

                    LogUtil.v(SdkConstants.logTag, "DidomiCmp", "consentChanged");
                    updateConsentState();
                }

                @Override
                public void hideNotice(HideNoticeEvent event) {
                    super.hideNotice(event);
                    LogUtil.v(SdkConstants.logTag, "DidomiCmp", "hideNotice");
                    userStatusCollected = false;
                    runAfterInitCallbacks();
                }

                @Override
                public void showNotice(ShowNoticeEvent event) {
                    super.showNotice(event);
                    LogUtil.v(SdkConstants.logTag, "DidomiCmp", "showNotice");
                }
            });

            // When Didomi is ready, vendors are enabled first. Consent is pushed at once only if
            // no collection is needed; otherwise it waits for consentChanged, and
            // userStatusCollected makes later AfterInitCallbacks queue until the notice is hidden.
            Didomi.getInstance().onReady(() -> {
                boolean shouldShowPreferences = Didomi.getInstance().shouldUserStatusBeCollected();
                Regulation refulation = Didomi.getInstance().getApplicableRegulation();
                userStatusCollected = shouldShowPreferences;
                LogUtil.w(SdkConstants.logTag, "DidomiCmp", "shouldUserStatusBeCollected: " + shouldShowPreferences + ", regulation:" + refulation);

                enableCmpVendors();

                if (!shouldShowPreferences) { // 无需收集用户授权时直接更新授权状态
                    updateConsentState();
                }
            });

            // On an initialization error, vendors are disabled and the queued callbacks are run,
            // so callers waiting on the notice are not left waiting.
            Didomi.getInstance().onError(() -> {
                LogUtil.e(SdkConstants.logTag, "DidomiCmp", "onError: first init without network.");
                disableCmpVendors();
                userStatusCollected = false;
                runAfterInitCallbacks();
            });

            WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
            // The Didomi log level changes only when the online client parameters exist and mark
            // this device as a test device.
            if (clientParameter != null && clientParameter.getIsTestDevice() == 1) {
                Didomi.getInstance().setLogLevel(2);
                LogUtil.v(SdkConstants.logTag, "DidomiCmp", "enable log VERBOSE");
            }

            String vendorId = "YOUR_DIDOMI_API_KEY";
            // The resolved notice ID is passed as the last initialize parameter, and Didomi is
            // initialized with the Application, not the Activity.
            DidomiInitializeParameters parameters = new DidomiInitializeParameters(vendorId, null, null, null, false, null, consentNoticeId);
            LogUtil.i(SdkConstants.logTag, "DidomiCmp", "initialize Notice ID: " + consentNoticeId);
            Didomi.getInstance().initialize(activity.getApplication(), parameters);

            // Set only after initialize returns without throwing. An exception anywhere in this
            // block disables the vendors and leaves initialized false.
            initialized = true;
        } catch (Exception e) {
            LogUtil.e(SdkConstants.logTag, "DidomiCmp", "CMP initialize error:" + e);
            disableCmpVendors();
        }
    }

    public void showPreferences(FragmentActivity activity) {
        // The debug tip check runs on its own, while the preferences screen opens only once Didomi
        // is ready.
        showDebugTips();

        callWhenReady(() -> {
            Didomi.getInstance().showPreferences(activity);
        });
    }

    public void checkGdprApplicable(WACallback callback) {
        // hasNoticeId stays false until initialize finds a notice ID. Before that, or without an
        // ID, the callback gets code 400 and false at once, without touching Didomi.
        if (!hasNoticeId) {
            if (callback != null) {
                callback.onSuccess(400, "failed", false);
            }
            return;
        }
        callWhenReady(() -> {
            Didomi didomi = Didomi.getInstance();
            Regulation applicableRegulation = didomi.getApplicableRegulation();
            if (callback != null) {
                // Reports true only when Didomi's applicable regulation is GDPR; any other
                // regulation gives false with code 200.
                callback.onSuccess(200, "success", applicableRegulation == Regulation.GDPR);
            }
        });
    }

    public void addAfterInitCallback(AfterInitCallback afterInitCallback) {
        if (!userStatusCollected) { // 初始化弹框未显示，直接执行
            LogUtil.v(SdkConstants.logTag, "DidomiCmp", "init notice not showing, call immediately.");
            if (afterInitCallback != null) {
                afterInitCallback.onInitShown();
            }
            return;
        }

        // 初始化弹框显示中，等弹框关闭后再执行
        LogUtil.d(SdkConstants.logTag, "DidomiCmp", "init notice is showing, add to AfterInitShowingCallback: "
                + afterInitCallback);
        // Null callbacks are queued too; runAfterInitCallbacks skips them and leaves them in the
        // list.
        afterInitCallbacks.add(afterInitCallback);
    }

    private void runAfterInitCallbacks() {
        if (!afterInitCallbacks.isEmpty()) {
            LogUtil.d(SdkConstants.logTag, "DidomiCmp", "AfterInitShowingCallback not empty, size:"
                    + afterInitCallbacks.size() + ", list:" + afterInitCallbacks);
            // Callbacks run in insertion order in a first pass and are removed only afterwards, so
            // the index loop never sees the list shrink. For example, a callback queued twice runs
            // twice, and both copies gathered in runList are then removed.
            ArrayList runList = new ArrayList<>();
            for (int i = 0; i < afterInitCallbacks.size(); i++) {
                AfterInitCallback afterInitCallback = (AfterInitCallback) afterInitCallbacks.get(i);
                if (afterInitCallback != null) {
                    afterInitCallback.onInitShown();
                    runList.add(afterInitCallback);
                }
            }
            for (AfterInitCallback obj : (ArrayList<AfterInitCallback>)runList) {
                String callbackString = obj.toString();
                boolean isSuccess = afterInitCallbacks.remove(obj);
                LogUtil.d(SdkConstants.logTag, "DidomiCmp", "Remove mAfterInitShowingCallbacks called index:" + isSuccess + " , callbackString:" + callbackString);
            }
        }
    }

    private void callWhenReady(DidomiCallable callable) {
        try {
            // An exception thrown while registering with onReady is logged and swallowed, and in
            // that case the callable never runs.
            Didomi.getInstance().onReady(callable);
        } catch (Exception e) {
            LogUtil.e(SdkConstants.logTag, "DidomiCmp", "callAfterReady  Error:" + e);
        }
    }

    /**
     * 初始化 Consent 弹框未显示或关闭后执行的回调
     */
    public interface AfterInitCallback {

        /**
         * Called at once when no notice is pending; otherwise called when the notice is hidden or
         * Didomi reports an initialization error.
         */
        void onInitShown();

    }

}
