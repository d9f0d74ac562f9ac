/*
 * Builds the third-party login section of a login dialog and runs logins through platform user
 * components. On construction it reads the "USR" components by platform, sets up a two-column
 * grid, and fills it from WASdkLogin's login type data, filtering out types that cannot be shown.
 * A tapped tile logs in only when the presenter's cmpEnabled is set. login picks the component,
 * wraps the pending extra as needed, shows loading, and reports through loginCallback to the
 * LoginResultListener.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACommCallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThirdLoginDialog extends BaseLoginDialog {

    public interface LoginResultListener {
        void onResult(int code, String message, WALoginResult result);
    }

    private View container;

    private ThirdLoginAdapter adapter;
    private Collection loginTypes;
    private String pendingExtra;
    /**
     * onSuccess(Object) casts and calls the WALoginResult overload, which Java picks as the more
     * specific method. That overload runs the base WACommCallback handling before passing the
     * result to resultListener, if one is set.
     */
    private final WACallback loginCallback = new WACommCallback() {
        @Override
        public void onSuccess(int code, String message, Object result) {
            onSuccess(code, message, (WALoginResult) result);
        }

        public void onSuccess(int code, String message, WALoginResult loginResult) {
            super.onSuccess(code, message, loginResult);
            if (resultListener != null) {
                resultListener.onResult(code, message, loginResult);
            }
        }
    };
    private LoginResultListener resultListener;
    /**
     * Keyed by platform name; setLoginTypes shows a type only if its platform key is present here.
     */
    private final Map componentsByPlatform = new HashMap();

    public ThirdLoginDialog(Dialog dialog, ConsentFlags presenter) {
        super(dialog, presenter);
        // Filled before initViews because setLoginTypes, which initViews calls, reads it.
        componentsByPlatform.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));
        initViews();
    }

    private void initViews() {
        container = findViewById(R.id.layout_third_login_ways);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.wa_recv_third_login);
        recyclerView.setLayoutManager(gridLayoutManager);
        float density = getContext().getResources().getDisplayMetrics().density;
        // The spacings are dp converted to pixels with rounding. At density 2.0 they are 40 and 8
        // (20 * 2 + 0.5 = 40.5, truncated to 40).
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2,(int) (20 * density + 0.5f),(int) (4 * density + 0.5f),false));
        adapter = new ThirdLoginAdapter();
        adapter.setListener(type -> {
            if (type == null) {
                return;
            }
            if (getPresenter().cmpEnabled) {
                loginWithPlatform(type.getPlatform());
            } else{
                showLongToast(R.string.please_agree_to_the_policy_first);
            }
        });
        recyclerView.setAdapter(adapter);

        Collection loginTypeData = WASdkLogin.getInstance().getLoginTypeData();
        setLoginTypes(loginTypeData);
    }

    /**
     * Checks the full collection given to setLoginTypes, including types the adapter filtered out.
     */
    public boolean hasWingaType() {
        if (loginTypes != null) {
            Iterator iterator = loginTypes.iterator();
            while (iterator.hasNext()) {
                WASdkLoginType type = (WASdkLoginType) iterator.next();
                if ("WINGA".equals(type.getPlatform())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setExtra(String extra) {
        pendingExtra = extra;
    }

    public void loginWithPlatform(String platform) {
        login(platform, loginCallback);
    }

    public String getAutoLoginPlatform() {
        List items = adapter.getItems();
        // Auto-login is offered only when exactly one tile is shown, no WINGA type exists, and
        // that tile is NOWGG or QOOAPP. For example, a lone GOOGLE tile gives "".
        if (items != null && items.size() == 1 && !hasWingaType()) {
            WASdkLoginType item = (WASdkLoginType) items.get(0);
            String platform = item != null ? item.getPlatform() : "";

            if ("NOWGG".equals(platform) || "QOOAPP".equals(platform)) {
                return item.getPlatform();
            }
        }
        return "";
    }

    public void release() {
        hideLoading();
        dialog = null;
    }


    public boolean hasNoVisibleWays() {
        return isAdapterEmpty() && !hasWingaType();
    }

    public boolean isAdapterEmpty() {
        return adapter.isEmpty();
    }

    public void setLoginTypes(Collection loginTypes) {
        this.loginTypes = loginTypes;
        // Set before the null check, so a null collection sets consentFlag to false.
        getPresenter().consentFlag = hasWingaType();
        if (loginTypes == null) return;

        // Types are appended without clearing the adapter first, so calling this again adds to the
        // tiles already shown.
        Iterator iterator = loginTypes.iterator();
        while (iterator.hasNext()) {
            WASdkLoginType type = (WASdkLoginType) iterator.next();
            String platform = type.getPlatform();
            String logoUrl = type.getLogoUrl();

            // WINGA types never become tiles, and GUEST is looked up as WINGA. Platforms that
            // isGhglPlatform reports are looked up as GHGL, but only if the type is official.
            // Logos must be non-empty and not the text "null".
            if ("WINGA".equals(platform)) continue;

            if (WASdkProperties.getInstance().isGhglPlatform(platform)) {
                if (!type.isOfficial()) {
                    LogUtil.d(SdkConstants.logTag, "平台：" + type.getPlatform() + ", 非官网包，不展示在登录界面");
                    continue;
                }
                platform = "GHGL";
            } else if ("GUEST".equals(platform)) {
                // 游客登录列表展示用WINGA
                platform = "WINGA";
            }

            boolean hasLogo = !TextUtils.isEmpty(logoUrl) && !"null".equals(logoUrl);
            if (componentsByPlatform.containsKey(platform) && hasLogo) {
                adapter.addLoginType(type);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Falls through to the -102 error when the platform is not a supported "USR" component, or
     * when no component or user instance can be made.
     */
    public void login(String loginType, final WACallback callback) {
        if (WASdkProperties.getInstance().isComponentSupported(loginType, "USR")) {
            WAComponent component = WASdkProperties.getInstance().getComponent(loginType, "USR");
            if (component != null) {
                WAIUser user = (WAIUser) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
                if (user != null) {
                    // NOWGG logs in without the loading dialog.
                    if (!"NOWGG".equals(loginType)) {
                        showLoading();
                    }
                    // pendingExtra comes from setExtra. Multi-platform modules get it wrapped with
                    // the login type, and when userStatusNeeded is set, GHGL and GOOGLE logins
                    // also get a switchLogin true entry around it.
                    String extra = pendingExtra;
                    // extra 穿透使用json 包裹
                    if (WASdkProperties.getInstance().isMultiPlatformModule(loginType)) {
                        extra = WAUtil.extraWrapper(loginType, pendingExtra);
                    }
                    if (getPresenter().userStatusNeeded && (WASdkProperties.getInstance().isGhglPlatform(loginType) || "GOOGLE".equals(loginType))) {
                        extra = WAUtil.getJsonWrapExtra("switchLogin", Boolean.TRUE, extra);
                    }
                    // The dialog here must be a LoginEntryDialog, or the cast throws.
                    user.login(((LoginEntryDialog)dialog).getActivity(), false, new WACallback() {
                        public void handleSuccess(int code, String message, WALoginResult loginResult) {
                            hideLoading();
                            callback.onSuccess(code, message, loginResult);
                        }

                        @Override
                        public void onCancel() {
                            hideLoading();
                            callback.onCancel();
                        }

                        @Override
                        public void onError(int code, String message, Object result, Throwable t) {
                            handleError(code, message, (WALoginResult) result, t);
                        }

                        @Override
                        public void onSuccess(int code, String message, Object result) {
                            handleSuccess(code, message, (WALoginResult) result);
                        }

                        public void handleError(int code, String message, WALoginResult loginResult, Throwable t) {
                            // Loading is hidden and onLoginError handles the error before the
                            // caller's callback hears of it.
                            hideLoading();
                            onLoginError(code, message, null, t);
                            callback.onError(code, message, loginResult, t);
                        }
                    }, extra);
                    return;
                }
            }
        }
        // LOGIN_PLATFORM_NOT_SUPPORTED
        callback.onError(-102, "Login are not supported by platform: \"" + loginType + "\"", null, null);
    }

    public void setResultListener(LoginResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
