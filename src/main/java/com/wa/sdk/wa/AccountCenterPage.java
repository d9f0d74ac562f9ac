/*
 * The page shows the login platform and user id, and routes its back, switch, bind and real-name
 * buttons to onClick. Switching first opens a warning page. Binding opens AccountBindPage with
 * mark 1, so the bind changes it reports go to AccountChangeManager. A successful real-name check
 * is wrapped in a WAResult, sent to AccountChangeManager, and the real-name button is hidden.
 */
package com.wa.sdk.wa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.wa.user.WASdkLogin;

/**
 * The China account center: the logged-in account, and the ways to switch it (after a warning),
 * bind platforms to it, and verify its real name while that is still needed.
 */
public class AccountCenterPage extends BaseFragment {

    /**
     * Kept as a field so the real-name success callback can hide the button.
     */
    private View realNameButton;

    public static AccountCenterPage newInstance(Bundle args) {
        AccountCenterPage page = new AccountCenterPage();
        page.setArguments(args);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wa_sdk_fragment_account_center, container, false);
        setupTitleBar(root, R.string.wa_sdk_account_center);
        ((TextView) root.findViewById(R.id.tv_account_center_user)).setText(getString(R.string.wa_sdk_account_center_user,
                WASdkLogin.getInstance().getLoginSession().getLoginPlatform(), WASdkProperties.getInstance().getUserId()));
        root.findViewById(R.id.btn_account_center_switch).setOnClickListener(this);
        root.findViewById(R.id.btn_account_center_bind).setOnClickListener(this);
        realNameButton = root.findViewById(R.id.btn_account_center_real_name);
        realNameButton.setOnClickListener(this);
        // Decided once when the view is created; later, only a successful verification on this
        // page hides the button.
        realNameButton.setVisibility(RealNameHelper.needsRealNameVerification(getActivity()) ? View.VISIBLE : View.GONE);
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibtn_cn_user_titlebar_back) {
            goBack();
        } else if (id == R.id.btn_account_center_switch) {
            navigateTo(AccountChangeWarningFragment.newInstance(null));
        } else if (id == R.id.btn_account_center_bind) {
            Bundle args = new Bundle();
            // Mark 1 makes AccountBindPage report bind changes to AccountChangeManager instead of
            // AccountManager.
            args.putInt("account_bind_page_from_mark", 1);
            navigateTo(AccountBindPage.newInstance(args));
        } else if (id == R.id.btn_account_center_real_name) {
            RealNameHelper.startRealNameAuth(getActivity(), new WACallback<WACertificationInfo>() {
                @Override
                public void onSuccess(int code, String message, WACertificationInfo info) {
                    // The callback gives the bare info, so it is wrapped with the code and message
                    // as the result's data.
                    WAResult<WACertificationInfo> result = new WAResult<>(code, message);
                    result.setData(info);
                    AccountChangeManager.getInstance().notifyRealNameAuthChanged(result);
                    realNameButton.setVisibility(View.GONE);
                }

                @Override
                public void onError(int code, String message, WACertificationInfo info, Throwable throwable) {
                    // The button stays visible after an error, so the user can try again.
                    showErrorText(message);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }
}
