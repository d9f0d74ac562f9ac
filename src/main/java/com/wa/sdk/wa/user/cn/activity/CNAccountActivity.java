/*
 * Hosts the account-center, account-bind and account-switch pages in a dialog-style window,
 * choosing the page from an integer intent extra. onCreate initializes WAUserDao, inflates the
 * layout, records the fragment container, sizes the window and then picks the page. The switch
 * page opens without a login, while the other types need a logged-in state; otherwise the activity
 * shows a toast and exits. The window width is recomputed on every configuration change. Activity
 * results are offered to WACommonProxy before the default handling runs.
 */
package com.wa.sdk.wa.user.cn.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.AccountBindPage;
import com.wa.sdk.wa.AccountCenterPage;
import com.wa.sdk.wa.AccountSwitchPage;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WAUserDao;
import com.wa.sdk.wa.base.BaseActivity;

public class CNAccountActivity extends BaseActivity {

    public static final String EXTRA_PAGE_TYPE = "extra_page_type";

    public static final int PAGE_TYPE_ACCOUNT_CENTER = 1;
    public static final int PAGE_TYPE_ACCOUNT_BIND = 2;
    public static final int PAGE_TYPE_ACCOUNT_SWITCH = 3;

    private FrameLayout containerView;

    /**
     * Portrait fills the screen width; landscape uses 60% of the display width, so a 2400 px wide
     * display gives a 1440 px window. Height always wraps the content.
     */
    private void updateWindowLayout() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }

    private void initContainerView() {
        containerView = findViewById(R.id.wa_sdk_fl_cn_account_container);
        // Also stores the id in the inherited containerId field; onCreate calls this before any
        // page is added to the stack.
        containerId = R.id.wa_sdk_fl_cn_account_container;
    }

    @Override
    protected OnBackPressedCallback createBackPressedCallback() {
        // The callback is enabled from the start, and its back handling is popBack.
        return new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                popBack();
            }
        };
    }

    @Override
    public void exit() {
        finish();
        // Passing 0 gives no enter animation for the revealed screen; this activity slides out to
        // the right.
        overridePendingTransition(0, R.anim.wa_sdk_anim_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When WACommonProxy reports the result as handled, the default handling is skipped.
        if (WACommonProxy.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWindowLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login-way and account-login pages log in through WAUserDao.
        WAUserDao.getInstance().initialize(this);
        setContentView(R.layout.wa_sdk_activity_cn_account);
        initContainerView();
        updateWindowLayout();

        // A missing extra gives 0, which matches no page type. After the login check it reaches
        // the default branch and exits.
        int pageType = getIntent().getIntExtra(EXTRA_PAGE_TYPE, 0);

        // Checked before the login test, so the switch page opens even when no user is logged in.
        if (pageType == PAGE_TYPE_ACCOUNT_SWITCH) {
            Bundle params = new Bundle();
            params.putInt("account_switch_page_from_mark", 2);
            // The page is added only on a fresh launch, so recreation does not stack a duplicate.
            if (savedInstanceState == null) {
                addFragmentToStack(AccountSwitchPage.newInstance(params));
            }
            return;
        }

        // Center, bind and unknown page types all close with a tip when there is no login.
        if (!WASdkProperties.getInstance().isLogin()) {
            showToast(R.string.wa_sdk_login_not_login_tip);
            exit();
            return;
        }
        // A recreated activity gets its page back from the fragment manager.
        if (savedInstanceState != null) {
            return;
        }
        Bundle params = new Bundle();
        switch (pageType) {
            case PAGE_TYPE_ACCOUNT_CENTER:
                addFragmentToStack(AccountCenterPage.newInstance(null));
                break;
            case PAGE_TYPE_ACCOUNT_BIND:
                params.putInt("account_bind_page_from_mark", 2);
                addFragmentToStack(AccountBindPage.newInstance(params));
                break;
            // An unknown page type closes the activity without showing any page.
            default:
                exit();
                break;
        }
    }

    /**
     * Wraps the optional Bundle in an Intent; null data still sends an Intent, just with no
     * extras.
     */
    public void setResult(int resultCode, Bundle data) {
        Intent intent = new Intent();
        if (data != null) {
            intent.putExtras(data);
        }
        setResult(resultCode, intent);
    }
}
