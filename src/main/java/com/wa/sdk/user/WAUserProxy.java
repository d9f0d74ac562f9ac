/*
 * Static facade that sends user-account calls to components registered under the "USR" module,
 * looked up on each call through WAComponentFactory by platform key. The key is usually the fixed
 * "WINGA" key, sometimes a caller-supplied channel, and for logout and entryLoginInit it is every
 * registered USR component in turn. When the lookup returns null, a method returns early; some
 * log, some report an error through the callback (-102 on the login paths, 400 on most others),
 * and some do both. The V2 entry points wrap their callback in adapters that turn results into V2
 * types and then delegate to the older methods. The only shared state is the timestamp that lets
 * at most one loginUI call through per 1.5 seconds.
 */
package com.wa.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackWrapper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WACPHelper;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountCallbackV2;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WABindResultV2;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.user.model.WAGameReviewCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WALoginResultV2;
import com.wa.sdk.user.model.WAPassPlatformInfo;
import com.wa.sdk.user.model.WAPlatformAccountInfo;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.user.model.WAUser;

import java.util.Map;

public final class WAUserProxy {

    /**
     * Wall-clock time in milliseconds of the last loginUI call that isLimitLoginCall let through.
     * It starts at 0, so the first call always passes. Only accepted calls update it.
     */
    private static long LastTimeLoginUI;

    /**
     * 获取当前的渠道名
     */
    public static String getCurrChannel() {
        // Picks the first USR component key that is not one of the three excluded keys, in the
        // map's own iteration order. With keys WINGA and QQ only, the loop returns nothing and the
        // manifest value is used. An empty map returns "" at once and never reads the manifest.
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("USR");
        if(components.isEmpty()) {
            return "";
        }
        for (String plaf : components.keySet()) {
            if(plaf.equals("WINGA") || plaf.equals("WECHAT") || plaf.equals("QQ")) {
                continue;
            }
            return plaf;
        }
        // Reached only when every registered key was skipped. It falls back to the channel marker
        // in the app manifest's meta-data, and returns "" if that marker is absent or empty.
        String channel = WAUtil.getMataDataFromManifest(WASdkProperties.getInstance().getApplicationContext(), "com.wa.sdk.CHANNEL_CONFIG_MARK");
        if(!StringUtil.isEmpty(channel)) {
            return channel;
        }
        return "";
        
    }

    /**
     * 设置登录流程类型
     * @param loginFlowType 登录流程类型
     */
    public static void setLoginFlowType(int loginFlowType) {
        WASdkProperties.getInstance().setLoginFlowType(loginFlowType);
    }

    /**
     * 平台账号登录.
     * <h1>[!!!注意!!!] 本api废弃, 使用 V2 版本替代</h1>
     */
    @Deprecated()
    public static void login(Activity activity, String channel, final WACallback<WALoginResult> callback, String extra) {
        // The channel string doubles as the component key. A channel with no USR component gets
        // -102 and goes no further.
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent(channel, "USR");
        if (userProxy == null) {
            if (callback != null) {
                callback.onError(-102, "Login api not supported for "
                        + channel + " platform : load api failed", null, null);
            }
            return;
        }
        // Channels that start with "YSDK", or that the properties mark as multi-platform modules,
        // get their extra wrapped together with the channel name by WAUtil.extraWrapper. All other
        // channels receive extra unchanged.
        if(channel.startsWith("YSDK") || WASdkProperties.getInstance().isMultiPlatformModule(channel)) {
            userProxy.login(activity, false, callback, WAUtil.extraWrapper(channel, extra));
        }
        else {
            userProxy.login(activity, false, callback, extra);
        }
        
    }
    
    /**
     * 平台账号登录.
     */
    public static void loginV2(Activity activity, String channel, final WACallback<WALoginResultV2> callback, String extra) {
        // Adapts the V2 callback into a WALoginResult callback so the deprecated login path does
        // all the work.
        login(activity, channel, getLoginResultCallbackToV2(callback), extra);
    }
    
    
    /**
     * 展示登录界面
     * <p>
     * 1.5 秒内的重复调用会被忽略并回调取消.
     *
     * <h1>[!!!注意!!!] 本api废弃, 使用 V2 版本替代</h1>
     */
    @Deprecated
    public static void loginUI(Activity activity, boolean readCache, final WACallback<WALoginResult> callback) {
        
        // The throttle runs before the component lookup, so a call that then fails the lookup
        // still resets the 1.5-second window. A throttled call reports onCancel, not an error.
        if(isLimitLoginCall()) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            if (callback != null) {
                callback.onError(-102, "Login api not supported ui login : load api failed", null, null);
            }
            return;
        }
        // Only a debug tip recommending cache use. Loading still goes ahead with the value the
        // caller passed.
        if(!readCache) {
            WACPHelper.tipsDebug("loginUI 方法 enableCache 当前为: " + readCache + " , 建议设为 true");
        }
        userProxy.loginUI(activity, readCache, callback);
        
    }

    /**
     * 展示登录界面
     * <p>
     * 1.5 秒内的重复调用会被忽略并回调取消.
     */
    public static void loginUIV2(Activity activity, boolean readCache, final WACallback<WALoginResultV2> callback) {
        // Same throttle and lookup as loginUI. Results reach the caller as WALoginResultV2 through
        // the adapter.
        loginUI(activity, readCache, getLoginResultCallbackToV2(callback));
    }

    /**
     * 清除 登陆缓存.
     */
    public static void clearLoginCache() {
        // Does nothing at all if the "WINGA" USR component cannot be created.
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            return;
        }
        userProxy.clearLoginCache();
    }

    /**
     * 退出登录
     */
    public static void logout() {
        LogUtil.i("WA_INTERFACE_5.3.0", "退出登录");
        // Logs out of every registered USR component, not only the current channel. Components
        // that cannot be created are skipped, so one missing component does not stop the rest.
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("USR");
        for (WAComponent component : components.values()) {
            WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (userProxy == null) {
                continue;
            }
            userProxy.logout();
        }
    }

    /**
     * 退出登录(国内)
     * <p>国外建议使用无参方法 {@link #logout()}</p>
     */
    public static void logout(Activity activity) {
        // Emits a debug tip on every call that steers callers toward the no-argument overload. It
        // then does the same fan-out, passing the activity to each component.
        WACPHelper.tipsDebug("logout 调用错误，国外建议使用无参方法 WAUserProxy.logout()");
        LogUtil.i("WA_INTERFACE_5.3.0", "退出登录-CN");
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("USR");
        for (WAComponent component : components.values()) {
            WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (userProxy == null) {
                continue;
            }
            userProxy.logout(activity);
        }
    }

    /**
     * 绑定平台账号.
     *
     * @param activity      页面上下文
     * @param platformId    平台ID
     * @param uid           账号ID
     * @param callback      绑定平台账号回调
     */
    public static void bindingAccount(Activity activity, String platformId, String uid,
                                      final WABindCallback callback) {
        // When the component is missing, the failure is only logged, and only if a callback was
        // supplied. The callback itself is never invoked on this path.
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            if (callback != null) {
                LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy--" + "WA account manager not supported");
            }
            return;
        }
        userProxy.bindingAccount(activity, platformId, uid, callback);
    }
    
    /**
     * 查询已经绑定的账户
     */
    public static void queryBoundAccount(final WACallback<WAAccountResult> callback) {
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            if (callback != null) {
                LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy--" + "WA account manager not supported");
            }
            return;
        }
        // Always passes true as the first argument to the component's queryBoundAccount.
        userProxy.queryBoundAccount(true, callback);
    }
    
    /**
     * 解绑账户
     * @param accountType 账户类型
     */
    public static void unBindAccount(final String accountType, final String account, final WACallback<com.wa.sdk.common.model.WAResult> callback) {
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            if (callback != null) {
                LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy--" + "WA account manager not supported");
            }
            return;
        }
        userProxy.unBindAccount(accountType, account, callback);
    }

    /**
     * 账号切换.
     * 
     * @param activity  页面上下文
     * @param platform  指定平台
     * @param callback  切换回调
     */
    public static void switchAccount(Activity activity, String platform, final WACallback<WALoginResult> callback) {
        
        // Only "QIHU360" uses the component's own switchAccount. Its lookup failure logs and
        // returns -102.
        if("QIHU360".equals(platform)) {
            WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent(platform, "USR");
            if(userProxy == null) {
                LogUtil.e("WA_INTERFACE_5.3.0", "Login platform QIHU360 not supported!");
                if(callback!=null) {
                    callback.onError(-102, "Login platform QIHU360 not supported!", null, null);
                }
                return;
            }
            userProxy.switchAccount(activity, callback);
        }
        else { // 其他平台采用登录方式切换账号. 
            // Every other platform switches by running a fresh login on that channel with no
            // extra, so the YSDK and multi-platform wrapping rules in login apply here too.
            login(activity, platform, new WACallback<WALoginResult>() {
                @Override
                public void onSuccess(int code, String msg, WALoginResult data) {
                    LogUtil.d("WA_INTERFACE_5.3.0", "switch account success: " + data);
                    // After a successful switch, the floating button of the "WINGA" USR component
                    // is hidden, if that component exists, before the caller hears of success.
                    WAIUser waUser = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
                    if(waUser!=null) {
                        waUser.hideFloatingButton();
                    }
                    if (callback != null) {
                        callback.onSuccess(code, msg, data);
                    }
                }
    
                @Override
                public void onError(int code, String msg, WALoginResult data, Throwable e) {
                    if(callback!=null) {
                        callback.onError(code, msg, data, e);
                    }
                }
                
    
                @Override
                public void onCancel() {
                    // Cancellation is turned into error -203, so callers of switchAccount on this
                    // path never receive onCancel.
                    if (callback != null) {
                        callback.onError(-203, "Login failed!", null, null);
                    }
                }
    
            }, null);
        }
        
    }
    
    /**
     * 创建新账号
     */
    public static void createNewAccount(final WACallback<WALoginResult> callback) {
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            if (callback != null) {
                LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy--" + "WA account manager not supported");
            }
            return;
        }

        // Only onSuccess is overridden. It hides the "WINGA" floating button and then hands the
        // result to the wrapper's onSuccess. Other outcomes are left to WACallbackWrapper.
        userProxy.createNewAccount(new WACallbackWrapper<WALoginResult>(callback) {
            @Override
            public void onSuccess(int i, String s, WALoginResult data) {
                LogUtil.d("WA_INTERFACE_5.3.0", "create account success: " + data);
                WAIUser waUser = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
                if(waUser!=null) {
                    waUser.hideFloatingButton();
                }
                super.onSuccess(i, s, data);
            }
        });
    }
    
    /**
     * 打开账号管理中心
     * <p>包含: 登录账号, 绑定账号, 实名认证<p/>
     * <h1>[!!!注意!!!] 本api废弃, 使用 V2 版本替代</h1>
     */
    @Deprecated
    public static void openAccountManager(final Activity activity, final WAAccountCallback callback) {
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            if (callback != null) {
                LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy--" + "WA account manager not supported");
            }
            return;
        }
        
        userProxy.openAccountManager(activity, callback);
        
    }
    
    /**
     * 打开账号管理中心
     * <p>包含: 登录账号, 绑定账号, 实名认证<p/>
     */
    public static void openAccountManagerV2(final Activity activity, final WAAccountCallbackV2 callback) {
        // Each of the three account events is adapted separately. Login and bind results are
        // wrapped in their V2 types, while the real-name result is forwarded unchanged. Each is
        // dropped when no V2 callback was given.
        final WAAccountCallbackV2 waAccountCallbackV2 = callback;
        openAccountManager(activity, new WAAccountCallback(){

            @Override
            public void onLoginAccountChanged(WALoginResult result) {
                if (waAccountCallbackV2 != null) {
                    waAccountCallbackV2.onLoginAccountChanged(new WALoginResultV2(result));
                }
            }

            @Override
            public void onBoundAccountChanged(boolean success, WABindResult result) {
                if (waAccountCallbackV2 != null) {
                    waAccountCallbackV2.onBoundAccountChanged(success, new WABindResultV2(result));
                }
            }

            @Override
            public void onRealNameAuthChanged(WAResult<WACertificationInfo> result) {
                if (waAccountCallbackV2 != null) {
                    waAccountCallbackV2.onRealNameAuthChanged(result);
                }
            }
        });
    }


    /**
     * 判断当前登录WA平台账号前提下, 是否有绑定平台账号.
     */
    public static boolean isBoundPlatformAccount() {
        // A missing "WINGA" component counts as not bound. No error is logged.
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            return false;
        }
        return userProxy.isBoundPlatformAccount();
    }

    /**
     * 获取玩家账户信息
     * @param channel 渠道id
     */
    public static void getAccountInfo(Activity activity, String channel, final WACallback<WAUser> callback) {
        // This method and the three channel-keyed methods that follow share one pattern: on a
        // missing component they report error 400 naming the channel and log the failure. Unlike
        // the login paths, they do not use -102.
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent(channel, "USR");
        if (userProxy == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + channel + "\" not supported!", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Get account info failed: Platform \"" + channel + "\" not found");
            return;
        }
        userProxy.getAccountInfo(activity, callback);
        
    }

    /**
     * 查询用户认证状态
     * @param channel 渠道id
     */
    public static void queryLoginUserAuthenticateState(Activity activity, String channel, final WACallback<Integer> callback) {
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent(channel, "USR");
        if (userProxy == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + channel + "\" not supported!", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Query loginUser authenticate state failed: Platform \"" + channel + "\" not found");
            return;
        }
        userProxy.queryLoginUserAuthenticateState(activity, callback);
        
    }

    /**
     * 切换账号监听
     */
    public static void setSuspendWindowChangeAccountListener(Activity activity, String channel, WACallback<WALoginResult> callback) {
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent(channel, "USR");
        if (userProxy == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + channel + "\" not supported!", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Set suspend window change account listener failed: Platform \"" + channel + "\" not found");
            return;
        }
        userProxy.setSuspendWindowChangeAccountListener(activity, callback);
    }

    /**
     * 设置session过期监听
     * @param channel   渠道id
     * @param callback  过期回调
     */
    public static void setSessionInvalidListener(String channel, WACallback<WAResult> callback) {
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent(channel, "USR");
        if (userProxy == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + channel + "\" not supported!", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Set session invalid listener failed: Platform \"" + channel + "\" not found");
            return;
        }
        userProxy.setSessionInvalidListener(callback);
    }

    /**
     * 角色数据提交.
     *
     * @param channel          渠道id.
     * @param roleDataOptional 角色信息.
     */
    public static void submitRoleData(String channel, Activity activity, Map<String, Object> roleDataOptional) {
        // Role data has no callback, so a missing channel component is visible only in the log.
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent(channel, "USR");
        if (userProxy == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "Submit role data failed: Platform \"" + channel + "\" not found");
            return;
        }
        userProxy.submitRoleData(activity, roleDataOptional);
    }

    public static void entryLoginInit(Context context, Intent data) {
        // Forwards the entry Intent to every registered USR component, skipping any that cannot be
        // created. The order is the components map's iteration order.
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("USR");
        for (WAComponent component : components.values()) {
            WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (userProxy == null) {
                continue;
            }
            userProxy.entryLoginInit(context, data);
        }
    }
    
    /**
     * 当前开关是否打开用户中心
     */
    public static boolean isOpenUserCenter() {
        // Returns false when the "WINGA" component is missing, which callers cannot tell apart
        // from the switch being off.
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy-- " + "WA isOpenUserCenter not supported");
            return false;
        }
        return userProxy.isOpenUserCenter();
    }
    
    
    /**
     * 获取用户中心数据
     */
    public static void getUserCenterNotice(final Activity activity, WACallback<WAShortUrlResult> callback) {
        // Error 400 is reported only if a callback exists. The log line is written either way.
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"WAConstants.CHANNEL_WA\" not supported!", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy--" + "WA get user center Notice not supported");
            return;
        }
        userProxy.getUserCenterNoticeData(activity, callback);
    }

    /**
     * 显示用户中心
     */
    public static void showUserCenterNoticeUI(final Activity activity, final WACallback<WAShortUrlResult> callback) {
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"WAConstants.CHANNEL_WA\" not supported!", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy--" + "WA show user center ui not supported");
            return;
        }

        userProxy.showUserCenterNoticeUI(activity, callback);
    }
    
    
    public static void queryUserCertificationInfo(Activity activity, String channel,final WACallback<WACertificationInfo> callback) {
        // Same missing-channel handling as getAccountInfo: error 400 to the callback plus a log
        // line.
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent(channel, "USR");
        if (userProxy == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + channel + "\" not supported!", null, null);
            }
            LogUtil.e("WA_INTERFACE_5.3.0", "Query loginUser authenticate state failed: Platform \"" + channel + "\" not found");
            return;
        }
        userProxy.queryUserCertificationInfo(activity, callback);
    }
    
    /**
     * 打开账号中心
     */
    public static void openAccountCenter(Activity activity, WAAccountCallback callback) {
        // With no component the callback is never called; the failure appears only in the log.
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy--" + "WA AccountCenter not supported");
            return;
        }
        userProxy.openAccountCenter(activity, callback);
    }
    
    /**
     * 打开实名认证
     */
    public static void openRealNameAuthManager(Activity activity, WACallback<WACertificationInfo> callback) {
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy--" + "WA RealNameAuth not supported");
            return;
        }
        userProxy.openRealNameAuthManager(activity, callback);
    }
    
    /**
     * 是否支持 openRealNameAuthManager
     */
    public static boolean canOpenRealNameAuth(Activity activity) {
        // A missing component is treated as unsupported, giving false.
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy--" + "WA RealNameAuth not supported");
            return false;
        }
        return userProxy.canOpenRealNameAuth(activity);
    }

    /**
     * 打开账户切换
     */
    public static void openAccountSwitchManager(Activity activity, WACallback<WALoginResult> callback) {
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy--" + "WA AccountSwitch not supported");
            return;
        }
        userProxy.openAccountSwitchManager(activity, callback);
    }
    
    /**
     * 当前配置下是否支持打开账号切换组件
     */
    public static boolean canOpenAccountSwitch() {
        // Same fallback as the other capability checks: log, then false.
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy--" + "WA canOpenAccountSwitch not supported");
            return false;
        }

        return userProxy.canOpenAccountSwitch();
    }
    
    /**
     * 当前配置下是否支持打开 AccountManager
     */
    public static boolean canOpenAccountManager() {
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy--" + "WA canOpenAccountManager not supported");
            return false;
        }

        return userProxy.canOpenAccountManager();
    }
    
    /**
     * 打开评价入口
     */
    public static void openReview(final Activity activity, final WACallback<Boolean> callback) {
        // Unlike the rest of this class, this goes to the "GOOGLE" component of the "CORE" module
        // and casts it to WAICore. On failure it reports error 400 with true as the data value.
        WAICore userProxy = (WAICore) WAComponentFactory.createComponent("GOOGLE", "CORE");
        if (userProxy == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy--" + "WA openReview not supported");
            if (callback != null) {
                callback.onError(400, "WA openReview not supported", true, null);
            }
            return;
        }
        
        userProxy.openReview(activity, callback);
    }
    
    /**
     * 打开隐私弹窗
     */
    public static void openPrivacyAgreementWindow(Activity activity, WACallback<Boolean> callback) {
        // Component setup is asked to run with this activity before the "WINGA" lookup, so the
        // lookup comes after that setup.
        WASdkProperties.getInstance().initComponents(activity);
        
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy--" + "WA openPrivacyAgreementWindow not supported");
            return;
        }
        userProxy.openPrivacyAgreementWindow(activity, callback);
    }
    
    /**
     * 检查游戏内评价功能是否开启
     */
    public static boolean isOpenGameReview() {
        // Game review counts as open only when the "WINGA" USR component exists, the "GOOGLE" CORE
        // component is supported, and the component itself reports the feature open. The component
        // is asked only after both checks pass.
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            LogUtil.w("WA_INTERFACE_5.3.0", "isOpenGameReview not support, not found wa user module");
            return false;
        }
        if(!WASdkProperties.getInstance().isComponentSupported("GOOGLE", "CORE")) {
            return false;
        }
        return userProxy.isOpenGameReview();
    }
    
    /**
     * 游戏内评价
     */
    public static void openGameReview(Activity activity, WAGameReviewCallback callback) {
        // Checks the same two preconditions as isOpenGameReview, in the same order, and each
        // failure reports its own 400 message through WAGameReviewCallback's two-argument onError.
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            LogUtil.w("WA_INTERFACE_5.3.0", "openGameReview not support, not found wa user module");
            if(callback!=null) {
                callback.onError(400, "openGameReview not support, not found wa user module");
            }
            return;
        }
        if(!WASdkProperties.getInstance().isComponentSupported("GOOGLE", "CORE")) {
            LogUtil.w("WA_INTERFACE_5.3.0", "openGameReview not support, not found google module");
            if(callback!=null) {
                callback.onError(400, "openGameReview not support, not found google module");
            }
            return;
        }
        userProxy.openGameReview(activity, callback);
    }
    
    
    /**
     * 是否开启删除账号
     */
    public static boolean isOpenDeleteAccount() {
        // Returns false when the component is missing, like the other feature switches.
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy-- " + "WA isOpenDeleteAccount not supported");
            return false;
        }
        return userProxy.isOpenDeleteAccount();
    }
    
    /**
     * 删除账户
     */
    public static void requestDeleteAccountUI(Activity activity, WACallback<WAResult> callback) {
        // The three delete-account methods only log when the component is missing. Their callbacks
        // are never told.
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy-- " + "WA requestDeleteAccountUI not supported");
            return;
        }
        userProxy.requestDeleteAccountUI(activity, callback);
    }
    
    /**
     * 删除账号申请
     */
    public static void requestDeleteAccount(WACallback<WADeleteResult> callback) {
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy-- " + "WA requestDeleteAccount not supported");
            return;
        }
        userProxy.requestDeleteAccount(callback);
    }
    
    /**
     * 取消删除申请
     */
    public static void cancelRequestDeleteAccount(String verifyCode, WACallback<WAResult> callback) {
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy-- WA cancelRequestDeleteAccount not supported");
            return;
        }
        userProxy.cancelRequestDeleteAccount(verifyCode, callback);
    }
    
    
    /**
     * 游戏内用户中心接口
     */
    public static void showCustomerCenter(Activity activity, WAAccountCallbackV2 accountCallback, WACallback<WAResult> callback) {
        // The waUser helper handles lookup and logging here. It is given no callback, so nothing
        // is reported to either callback on failure, and null is passed as the final argument.
        WAIUser userProxy = waUser(null);
        if (userProxy == null) {
            return;
        }
        userProxy.showCustomerCenter(activity, accountCallback, callback, null);
    }
    
    ///////////////////////////////////////////////////////   用户信息验证组件_start
    
    /**
     * 是否支持用实名和身份证号码验证信息接口
     */
    public static boolean canCheckIdentity() {
        // Returns false when the component is missing.
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy-- " + "WA canCheckIdentity not supported");
            return false;
        }
        return userProxy.canCheckIdentity();
    }
    
    /**
     * 实名和身份证号码验证信息接口
     */
    public static void identityCheck(String ascName, String idNumber, WACallback<WAResult> callback) {
        // The name and ID number go straight to the component. No check is done here.
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "WAUserProxy-- " + "WA identityCheck not supported");
            return;
        }
        userProxy.identityCheck(ascName, idNumber, callback);
    }
    //////////////////////////////////////////////////////   用户信息验证组件_end
    
    //////////////////////////////////////////////////////   PASS组件_start
    /**
     * 获取平台账号信息
     */
    public static WAPlatformAccountInfo getPlatformAccountInfo() {
        // Returns null both when the component is missing and whenever the component itself
        // returns null.
        WAIUser userProxy = waUser(null);
        if(userProxy == null) {
            return null;
        }
        return userProxy.getPlatformAccountInfo();
    }
    
    /**
     * PASS用户指引
     */
    public static void showPassUserGuide(Activity activity, WACallback<Void> callback) {
        // With no component, the PASS guide and PASS info calls quietly do nothing apart from the
        // log line in waUser. The callbacks are never invoked.
        WAIUser userProxy = waUser(null);
        if(userProxy != null) {
            userProxy.showPassUserGuide(activity, callback);
        }
    }
    
    /**
     * 获取PASS信息
     */
    public static void getPassInfo(WACallback<WAPassPlatformInfo> callback) {
        WAIUser userProxy = waUser(null);
        if(userProxy != null) {
            userProxy.getPassInfo(callback);
        }
        
    }
    //////////////////////////////////////////////////////   PASS组件_end
    
    
    private static <T> WAIUser waUser(WACallback<T> callback) {
        // Shared lookup of the "WINGA" USR component. On failure it logs a message that names a
        // calling method and, if given a callback, reports that message as error 400. It returns
        // the component, or null, either way.
        WAIUser userProxy = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userProxy == null) {            
            // Reads the method name from the stack frame at index 3 of the current thread's trace
            // so the log shows which entry point failed. Which caller that frame holds depends on
            // how the runtime builds the trace.
            StackTraceElement stack = Thread.currentThread().getStackTrace()[3];
            String msg = "Not Support USER module in CHANNEL_WA, Call by method:" + stack.getMethodName();
            LogUtil.e("WA_INTERFACE_5.3.0", msg);
            if(callback!=null) {
                callback.onError(400, msg, null, null);
            }
        }
        return userProxy;
    }

    /**
     * Bridges a V2 login callback to the older callback type. Success and error results are each
     * wrapped in a new WALoginResultV2, and cancel is forwarded as is. A null V2 callback makes
     * every event a no-op.
     */
    private static WACallback<WALoginResult> getLoginResultCallbackToV2(final WACallback<WALoginResultV2> callback) {
        return new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int i, String s, WALoginResult loginResult) {
                if (callback != null) {
                    callback.onSuccess(i, s, new WALoginResultV2(loginResult));
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int i, String s, WALoginResult loginResult, Throwable throwable) {
                if (callback != null) {
                    callback.onError(i, s, new WALoginResultV2(loginResult), throwable);
                }
            }
        };
    }
    
    
    /**
     * Lets loginUI through at most once per 1500 ms, measured from the last accepted call rather
     * than the last attempt. For example, an accepted call at 10000 followed by one at 11000 gives
     * a duration of 1000, which is limited and leaves the stored time at 10000. A call at 11600
     * then gives 1600, which passes and stores 11600.
     */
    private static boolean isLimitLoginCall() {
        long currentTimeMillis = System.currentTimeMillis();
        long duration = currentTimeMillis - LastTimeLoginUI;
        // If the wall clock moves backwards, the duration is negative and counts as limited until
        // the time is again at least 1500 ms past the stored value.
        boolean isLimit = duration < 1500;
        if(isLimit) {            
            LogUtil.d("WA_INTERFACE_5.3.0", "limit call login ui, please wait 1.5 second.\n current:"  + currentTimeMillis + ", last:" + LastTimeLoginUI + ", duration:" + duration);
        } else {
            LastTimeLoginUI = currentTimeMillis;
        }
        return isLimit;
    }
}
