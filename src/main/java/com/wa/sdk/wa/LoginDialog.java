/*
 * Shows a modal login dialog with a mobile tab, an email tab and an email registration page, each
 * driven by its own view object. These views share one ConsentFlags instance and an extra string.
 * Construction builds the window, the flags and the views in that order. startLogin then fills in
 * the caller's values and shows the dialog. Any login result from a view is handed to the result
 * callback, marks the dialog as succeeded and dismisses it. dismiss releases the views and tells
 * the close callback whether login succeeded.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.model.WALoginResult;

/**
 * 显示登录界面
 */
public class LoginDialog extends Dialog {

    private View loginPage;
    private TextView mobileTab;
    private TextView emailTab;
    private MobileLoginView mobileLoginView;
    private EmailLoginView emailLoginView;
    private View registerEmailPage;
    private RegisterView registerView;

    private WACallback closeCallback;
    private WACallback resultCallback;
    /**
     * Stays false unless onLoginResult ran. dismiss reads it to choose between onSuccess and
     * onCancel on the close callback.
     */
    private boolean loginSucceeded;
    private ConsentFlags loginConfig;
    /**
     * Starts empty, so the views built during construction get "" until startLogin pushes the real
     * value.
     */
    private String extra = "";

    public LoginDialog(Context context) {
        this(context,R.style.WASdkWaUiDialogTheme);
    }

    /**
     * This must run before bindViews, because each view is constructed with loginConfig.
     */
    private void initSdk(Context context){
        WAUserDao.getInstance().initialize(context);
        loginConfig = new ConsentFlags();
        loginConfig.cmpEnabled = true;
    }

    private void bindViews(Context context){
        loginPage = findViewById(R.id.wa_layout_page_login);
        registerEmailPage = findViewById(R.id.wa_layout_page_register_email);
        mobileTab = findViewById(R.id.wa_sdk_tab_login_mobile);
        emailTab = findViewById(R.id.wa_sdk_tab_login_email);

        // Tab index 0 is mobile login, 1 is email login and 2 is the registration page.
        mobileTab.setOnClickListener(v -> switchTab(0));
        emailTab.setOnClickListener(v -> switchTab(1));
        mobileLoginView = new MobileLoginView(this,loginConfig);
        mobileLoginView.setExtra(extra);
        // Mobile and registration results go straight to onLoginResult. The email view also needs
        // onRegister, hence the anonymous listener below.
        mobileLoginView.setListener(this::onLoginResult);
        emailLoginView = new EmailLoginView(this,loginConfig);
        emailLoginView.setExtra(extra);
        emailLoginView.setListener(new EmailLoginView.EmailLoginListener() {
            @Override
            public void onRegister() {
                switchTab(2);
            }

            @Override
            public void onLoginResult(int code, String msg, WALoginResult result) {
                LoginDialog.this.onLoginResult(code, msg, result);
            }
        });

        registerView = new RegisterView(this,loginConfig);
        registerView.setExtra(extra);
        registerView.setListener(this::onLoginResult);
        // Dialog.cancel() ends in dismiss(), so closing here reports onCancel to the close
        // callback unless a login has already succeeded.
        findViewById(R.id.wa_sdk_btn_close_login).setOnClickListener(v -> cancel());
        // Closing the registration page goes back to the email tab, since registration is reached
        // from there.
        findViewById(R.id.wa_sdk_btn_close_register).setOnClickListener(v -> switchTab(1));
    }

    @Override
    public void dismiss() {
        // All three views are released on every dismiss, whether it follows a login or a cancel.
        mobileLoginView.release();
        emailLoginView.release();
        registerView.release();
        LogUtil.d("WA_INTERFACE_5.3.0","WA登录完成，结果:"+loginSucceeded);
        if(closeCallback!=null){
            if(loginSucceeded) {
                closeCallback.onSuccess(200, "", null);
            } else {
                closeCallback.onCancel();
            }
        }
        // The close callback runs before the window is removed.
        super.dismiss();
    }

    public LoginDialog(Context context, int themeResId) {
        super(context, themeResId);
        setupWindow(context);
    }

    private void setupWindow(Context context) {
        setContentView(R.layout.wa_sdk_dialog_login_winga);
        Resources resources = getContext().getResources();
        // In portrait, the width is 95% of the screen width. In landscape, it is 95% of the
        // height, the shorter side. For example, a 1080x2340 portrait screen gives 1026, and the
        // same device in landscape (2340x1080) also gives 1026.
        float widthPixels = (float) resources.getDisplayMetrics().widthPixels;
        float heightPixels = (float) resources.getDisplayMetrics().heightPixels;
        boolean isPortrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if (isPortrait) {
            layoutParams.width = (int) (widthPixels * 0.95f);
        } else {
            layoutParams.width = (int) (heightPixels * 0.95f);
        }
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        initSdk(context);
        bindViews(context);
    }

    private void switchTab(int index) {
        // Index 2 hides the whole login page. Indices 0 and 1 select one tab and make only the
        // matching view's layout visible.
        if(index ==2){
            loginPage.setVisibility(View.GONE);
            registerEmailPage.setVisibility(View.VISIBLE);
            registerView.setLayoutVisible(true);
        }else{
            loginPage.setVisibility(View.VISIBLE);
            registerEmailPage.setVisibility(View.GONE);
            mobileTab.setSelected(index == 0);
            emailTab.setSelected(index == 1);
            mobileLoginView.setLayoutVisible(index == 0);
            emailLoginView.setLayoutVisible(index == 1);
        }
    }

    public static void open(Activity activity, boolean cmpConfigured, String extra, WACallback callback, WACallback onClose) {
        // The dialog is built and shown in one step. activity serves as the dialog's context.
        new LoginDialog(activity).startLogin(cmpConfigured, extra, callback,onClose);
    }

    /**
     * The extra and consent flag are pushed into the already built views here, because the
     * constructor ran with an empty extra. The dialog always opens on the mobile tab, and
     * tapping outside does not close it.
     */
    public void startLogin(boolean cmpConfigured,String extra, WACallback callback,WACallback onClose) {
        this.resultCallback = callback;
        this.extra = extra;
        this.closeCallback = onClose;
        loginConfig.cmpConfigured = cmpConfigured;
        emailLoginView.setExtra(extra);
        mobileLoginView.setExtra(extra);
        registerView.setExtra(extra);
        setCanceledOnTouchOutside(false);
        switchTab(0);
        show();
    }

    /**
     * Every result goes to resultCallback.onSuccess whatever its code, so the code argument
     * carries the outcome. loginSucceeded is set before dismiss so that the close callback
     * receives onSuccess rather than onCancel.
     */
    private void onLoginResult(int code, String message, WALoginResult data){
        if(resultCallback!=null) {
            resultCallback.onSuccess(code, message, data);
        }
        loginSucceeded = true;
        dismiss();
    }
}
