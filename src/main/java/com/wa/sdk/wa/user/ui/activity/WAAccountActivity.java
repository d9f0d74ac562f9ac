package com.wa.sdk.wa.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.AccountBindPage;
import com.wa.sdk.wa.LoginEntryDialog;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;

/**
 * The account manager: the platforms bound to the logged-in account, and a switch to another
 * account through the login dialog. A switch ends the screen with result 2 and the new login in
 * "wa_sdk_extra_data".
 */
public class WAAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_account);
        containerId = R.id.wa_sdk_fl_account_container;
        if (!WASdkProperties.getInstance().isLogin()) {
            showToast(R.string.wa_sdk_login_not_login_tip);
            exit();
            return;
        }
        findViewById(R.id.wa_sdk_btn_account_switch).setOnClickListener(v -> switchAccount());
        Bundle args = new Bundle();
        args.putInt("account_bind_page_from_mark", 2);
        if (savedInstanceState == null) {
            addFragmentToStack(AccountBindPage.newInstance(args));
        }
    }

    private void switchAccount() {
        LoginEntryDialog.openLoginForced(this, new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult result) {
                setResult(2, new Intent().putExtra("wa_sdk_extra_data", result));
                exit();
            }

            @Override
            public void onError(int code, String message, WALoginResult result, Throwable throwable) {
                showToast(R.string.wa_sdk_switch_account_failed);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The platform sign-ins that binding starts from here report back through the SDK.
        if (!WACommonProxy.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
