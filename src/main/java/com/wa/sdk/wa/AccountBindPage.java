/*
 * A page with one button per platform listed under the "USR" module of the SDK properties. The
 * buttons are built as soon as the view exists, and built again when the server's list of bound
 * accounts arrives. Both builds read boundAccounts, which is the state shared by the query, the
 * builder and the click handlers. A bind runs under a cancelable loading dialog, and an unbind
 * runs under one the user cannot dismiss. After either succeeds, the page reports the change to
 * its opener and queries the server again, so each button flips between bind and unbind.
 */
package com.wa.sdk.wa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.user.AccountManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in account's platforms: one button for each platform that has a user component,
 * binding it, or unbinding it when it is bound. A change goes to the account callback of the
 * screen's opener: the account center's (from mark 1) or the account manager's.
 */
public class AccountBindPage extends BaseFragment {

    /**
     * Null until onCreateView inflates the layout; showPlatforms returns early while it is null.
     */
    private LinearLayout platformList;
    /** The bound accounts by platform, as the server last listed them. */
    private final Map<String, WAAccount> boundAccounts = new HashMap<>();

    public static AccountBindPage newInstance(Bundle args) {
        AccountBindPage page = new AccountBindPage();
        page.setArguments(args);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wa_sdk_fragment_account_bind, container, false);
        setupTitleBar(root, R.string.wa_sdk_bind_account);
        platformList = root.findViewById(R.id.ll_account_bind_platforms);
        // The buttons are built before the query answers, so on first open boundAccounts is empty
        // and every platform shows as a bind button; the query's success rebuilds them.
        showPlatforms();
        queryBoundAccounts();
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibtn_cn_user_titlebar_back) {
            goBack();
        }
    }

    private void queryBoundAccounts() {
        WAUserProxy.queryBoundAccount(new WACallback<WAAccountResult>() {
            @Override
            public void onSuccess(int code, String message, WAAccountResult result) {
                // Cleared before refilling, so a platform unbound since the last query goes back
                // to a bind button; if two accounts share a platform, the later one wins.
                boundAccounts.clear();
                for (WAAccount account : result.getAccounts()) {
                    boundAccounts.put(account.getPlatform(), account);
                }
                showPlatforms();
            }

            @Override
            public void onError(int code, String message, WAAccountResult result, Throwable throwable) {
                // On error the existing buttons stay as they were.
                showErrorText(message);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void showPlatforms() {
        // The query can answer after the view is gone or the fragment is detached; getContext is
        // then null and no button can be made.
        if (platformList == null || getContext() == null) {
            return;
        }
        // Without this, each rebuild would add a second set of buttons below the first.
        platformList.removeAllViews();
        for (final String platform : WASdkProperties.getInstance().getComponentsByModule("USR").keySet()) {
            // The label and the click action both come from this one lookup at build time, so they
            // agree until the next rebuild.
            final WAAccount account = boundAccounts.get(platform);
            Button button = new Button(getContext());
            button.setText(account == null ? getString(R.string.wa_sdk_bind_platform, platform)
                    : getString(R.string.wa_sdk_unbind_platform, platform, account.getPlatformUserId()));
            button.setOnClickListener(v -> {
                if (account == null) {
                    bind(platform);
                } else {
                    unbind(platform, account.getPlatformUserId());
                }
            });
            platformList.addView(button);
        }
    }

    private void bind(String platform) {
        // Cancelling the loading dialog cancels the binding.
        showLoading(null, dialog -> AccountManager.getInstance().cancelBind());
        AccountManager.getInstance().bindAccount(getActivity(), platform, "", new WABindCallback() {
            @Override
            public void onSuccess(int code, String message, WABindResult result) {
                hideLoading();
                showToast(R.string.wa_sdk_bind_success);
                // The opener hears of the change first; the new query then turns this platform's
                // button into an unbind button.
                notifyBoundAccountChanged(true, result);
                queryBoundAccounts();
            }

            @Override
            public void onError(int code, String message, WABindResult result, Throwable throwable) {
                hideLoading();
                showErrorText(message);
            }

            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onLoginAccount(String platform) {
            }

            @Override
            public void onBindingAccount(String accessToken, String platform) {
            }
        });
    }

    private void unbind(final String platform, final String platformUserId) {
        // Neither back nor a touch outside closes this dialog, so the user waits for the unbind to
        // finish.
        showLoading(null, false, false, null);
        AccountManager.getInstance().unbindAccount(platform, platformUserId, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String message, WAResult result) {
                hideLoading();
                showToast(R.string.wa_sdk_unbind_success);
                // The unbind callback gives only a WAResult, so a WABindResult is built from its
                // code and message plus the platform and user id the button held. Listeners then
                // get the same shape as for a bind.
                WABindResult unbound = new WABindResult();
                unbound.setCode(code);
                unbound.setMessage(message);
                unbound.setPlatform(platform);
                unbound.setPlatformUserId(platformUserId);
                notifyBoundAccountChanged(false, unbound);
                queryBoundAccounts();
            }

            @Override
            public void onError(int code, String message, WAResult result, Throwable throwable) {
                hideLoading();
                showErrorText(message);
            }

            @Override
            public void onCancel() {
                hideLoading();
            }
        });
    }

    private void notifyBoundAccountChanged(boolean bound, WABindResult result) {
        Bundle args = getArguments();
        // With no arguments, or any mark other than 1 (getInt gives 0 when the key is missing),
        // the change goes to the account manager. AccountCenterPage opens this page with mark 1.
        if (args != null && args.getInt("account_bind_page_from_mark") == 1) {
            AccountChangeManager.getInstance().notifyBoundAccountChanged(bound, result);
        } else {
            AccountManager.getInstance().notifyBoundAccountChanged(bound, result);
        }
    }
}
