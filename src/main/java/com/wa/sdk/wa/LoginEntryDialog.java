/*
 * Presents the SDK's login entry dialog and decides, before it is ever shown, whether an automatic
 * login can run instead. Callers enter through openLogin, openLoginForced or openLoginWithExtra.
 * These build the dialog (the constructor lays out the window, loads stored privacy-policy state
 * and wires the views) and then call login or startLogin. login fetches the available login types
 * when none are loaded, then autoLogin picks guest login, a platform auto-login, the cached last
 * platform, or showing the dialog. Platform results reach onLoginSuccess, which reports to the
 * caller's callback and dismisses; dismiss reports a cancel whenever no success was recorded.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackWrapper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUiUtils;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;
import com.wa.sdk.wa.widget.LoadingDialog;

public class LoginEntryDialog extends Dialog {
    private WALoginSession loginSession;
    private WACallback loginCallback;
    /**
     * Pending token sign-in started by loginWithWinga; cancelled from dismiss or when the
     * cancellable loading dialog is closed, and nulled afterwards so it is not cancelled twice.
     */
    private AsyncTask loginTask;
    private String loginExtra;
    /**
     * Set by startLogin; when true, a cancelled inner login dismisses this dialog instead of
     * showing it again, and a failed token sign-in continues into the full login flow.
     */
    private boolean dismissOnCancel;
    private ThirdLoginDialog loginWayManager;
    private TextView moreEntranceView;
    private LoadingDialog loadingDialog;
    /**
     * Shared with ThirdLoginDialog: cmpEnabled holds whether the privacy policy is agreed, and
     * cmpConfigured whether the last login platform is saved and reused for auto-login.
     */
    private ConsentFlags loginPrefs;
    /**
     * Set before dismiss on every success path so that dismiss does not also report a cancel to
     * loginCallback.
     */
    private boolean loginSucceeded;
    /**
     * Policy time stored at the last show; it is compared with onlinePolicyTime to decide whether
     * the policy-update page must appear.
     */
    private String localPolicyTime;
    private CheckBox privacyCheckBox;
    private View agreePolicyPage;
    private View topLayout;
    private View agreeButtonLayout;
    private View closeButton;
    private View aiHelpButton;
    private View aiHelpRedDot;
    private String onlinePrivacyPolicy = "";
    private String onlinePolicyTime;
    private WASharedPrefHelper prefHelper;

    /**
     * Terminal callback for platform logins: success completes the whole flow, while errors log
     * the user out and clear the login cache before passing the error on, so a failed login leaves
     * no stale session.
     */
    private final WACallback wingaCallback = new WACallback<WALoginResult>() {
        @Override
        public void onSuccess(int code, String message, WALoginResult result) {
            LoginEntryDialog.this.onLoginSuccess(code, message, result);
        }

        @Override
        public void onCancel() {
            if (loginCallback != null) {
                loginCallback.onCancel();
            }
        }

        @Override
        public void onError(int code, String message, WALoginResult result, Throwable throwable) {
            LogUtil.w(SdkConstants.logTag, "login failed : " + message + " -- " + code);

            WAUserProxy.logout();
            WAUserProxy.clearLoginCache();

            if (loginCallback != null) {
                loginCallback.onError(code, message, result, throwable);
            }
        }
    };

    /**
     * Used for cached-platform auto-login: after the wrapper's own handling of a cancel or error,
     * show() brings up the dialog so the user can pick another way instead of being left with
     * nothing on screen.
     */
    private final WACallback dialogCallback = new WACallbackWrapper(wingaCallback) {
        @Override
        public void onCancel() {
            super.onCancel();
            show();
        }

        @Override
        public void onError(int code, String message, Object result, Throwable throwable) {
            super.onError(code, message, result, throwable);
            show();
        }
    };

    private void initData(Context context) {
        WAUserDao.getInstance().initialize(context);
        this.loginSession = new WALoginSession(context);
        this.loginPrefs = new ConsentFlags();
        // Reads the same "wa_sdk_config" store that show() and the checkbox listener write, so
        // agreement and policy time persist across dialog instances.
        this.prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        this.localPolicyTime = this.prefHelper.getString("privacy_and_cookie_policy_time", "");
        this.onlinePrivacyPolicy = this.prefHelper.getString("online_privacy_and_cookie_policy", "");
        this.onlinePolicyTime = this.prefHelper.getString("online_privacy_and_cookie_policy_time", "");
        // Defaults to true when nothing has been stored, so a first-time user counts as agreed
        // until the checkbox is cleared.
        this.loginPrefs.cmpEnabled = prefHelper.getBoolean("agree_privacy_and_cookie_policy_time", true);
    }

    private void initViews(Context context) {
        topLayout = findViewById(R.id.wa_layout_top);
        loginWayManager = new ThirdLoginDialog(this, loginPrefs);
        // Logins started from the platform buttons complete through the same onLoginSuccess path
        // as auto-login.
        loginWayManager.setResultListener((ThirdLoginDialog.LoginResultListener) this::onLoginSuccess);
        moreEntranceView = findViewById(R.id.wa_btn_more_entrance);
        moreEntranceView.setOnClickListener(v -> {
            // The extra login entry only proceeds once the policy is agreed; passing false keeps
            // this dialog around to be shown again on cancel.
            if (loginPrefs.cmpEnabled) {
                startLogin(false, loginExtra, loginCallback);
            } else {
                Toast.makeText(getContext(), R.string.please_agree_to_the_policy_first, Toast.LENGTH_SHORT).show();
            }
        });
        agreePolicyPage = findViewById(R.id.wa_page_agree_policy);
        final View tvPrivacyReject = findViewById(R.id.wa_sdk_tv_privacy_reject);
        final View tvPrivacyAgree = findViewById(R.id.wa_sdk_tv_privacy_agree);
        final View tvReadPrivacy = findViewById(R.id.wa_sdk_tv_read_privacy);
        // Shared by reject and agree on the update page: the checkbox follows the button pressed
        // (its listener stores the choice), the normal layout returns with the agreement row
        // visible, and the choice is tracked as 1 or 0.
        View.OnClickListener clickPrivacyAction = v -> {
          privacyCheckBox.setChecked(v.getId() == R.id.wa_sdk_tv_privacy_agree);
          updateVisibility(false, true);
          LoginTrack.getInstance().ghwPrivacyClick(getAppContext(), privacyCheckBox.isChecked() ? 1 : 0);
        };
        tvPrivacyReject.setOnClickListener(clickPrivacyAction);
        tvPrivacyAgree.setOnClickListener(clickPrivacyAction);
        tvReadPrivacy.setOnClickListener(v -> {
            WebDialog.open(context, context.getString(R.string.i_have_read_and_agree_to_the_policy_2), onlinePrivacyPolicy);
        });
        closeButton = findViewById(R.id.wa_sdk_ibtn_close);
        closeButton.setOnClickListener(v -> cancel());
        
        aiHelpButton = findViewById(R.id.wa_sdk_ibtn_support);
        aiHelpRedDot = findViewById(R.id.wa_sdk_aihelp_red_dot);
        boolean aiHelpOpen = WACscProxy.isOpenAiHelp();
        aiHelpButton.setVisibility(aiHelpOpen ? View.VISIBLE : View.GONE);
        aiHelpButton.setOnClickListener(v -> {
            WACscProxy.openAiHelpV2();
            aiHelpRedDot.setVisibility(View.INVISIBLE);
        });
        // The unread count arrives asynchronously, so the red dot is only touched while the host
        // activity is alive; a count of 0 hides it.
        if (aiHelpOpen) {
            WACscProxy.getUnreadMessageCount(new WACallback<Integer>() {
                @Override
                public void onSuccess(int i, String msg, Integer obj) {
                    if (aiHelpRedDot != null && WAUiUtils.isActivityAlive(getContext())) {
                        aiHelpRedDot.setVisibility(obj > 0 ? View.VISIBLE : View.INVISIBLE);
                    }
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(int i, String msg, Integer obj, Throwable t) {
                }
            });
        }
        
        this.agreeButtonLayout = findViewById(R.id.wa_layout_btn_agree_policy);
        this.privacyCheckBox = findViewById(R.id.cb_privacy);
        // Registered before the initial setChecked so that every state change, including later
        // ones from the update page, is mirrored into loginPrefs and saved.
        this.privacyCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            loginPrefs.cmpEnabled = isChecked;
            prefHelper.saveBoolean("agree_privacy_and_cookie_policy_time", isChecked);
        });
        this.privacyCheckBox.setChecked(loginPrefs.cmpEnabled);
        // Tapping anywhere on the agreement row toggles the checkbox through performClick, which
        // also fires the listener above.
        agreeButtonLayout.setOnClickListener(v -> privacyCheckBox.performClick());

        final TextView tvPrivacy1 = findViewById(R.id.tv_privacy1);
        final TextView tvPrivacy2 = findViewById(R.id.tv_privacy2);
        tvPrivacy1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPrivacy1.setOnClickListener(v -> WebDialog.open(context, context.getString(R.string.i_have_read_and_agree_to_the_policy_2), onlinePrivacyPolicy));
        tvPrivacy2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPrivacy2.setOnClickListener(v -> WebDialog.open(context, context.getString(R.string.i_have_read_and_agree_to_the_policy_2), onlinePrivacyPolicy));
        // Show the single-line link if the text fits, otherwise the wrapped variant
        tvPrivacy1.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Paint paint = tvPrivacy1.getPaint();
            paint.setTextSize(tvPrivacy1.getTextSize());
            // Measures the full policy string at the view's current text size and compares it with
            // the laid-out width; for example, 620 px of text in a 540 px view hides the
            // single-line link and shows the wrapped tvPrivacy2.
            int length = (int) paint.measureText(getContext().getResources().getText(R.string.i_have_read_and_agree_to_the_policy_2).toString());
            int width = tvPrivacy1.getWidth();
            // Width is 0 before the first layout pass; skipping that case keeps the current
            // visibility until a later layout reports a real width.
            if (width != 0) {
                if (length > width) {
                    tvPrivacy1.setVisibility(View.GONE);
                    tvPrivacy2.setVisibility(View.VISIBLE);
                } else {
                    tvPrivacy1.setVisibility(View.VISIBLE);
                    tvPrivacy2.setVisibility(View.GONE);
                }
            }
          
        });
        
        setCanceledOnTouchOutside(false);
        // When going back out of login is disabled, the close button is hidden and the dialog
        // cannot be cancelled; enableCloseButton reverses this.
        if (!WASdkLogin.getInstance().isEnableLoginBack()) {
            closeButton.setEnabled(false);
            closeButton.setVisibility(View.INVISIBLE);
            setCancelable(false);
        }
    }

    private void showWhenReady() {
        // Defers showing until DidomiCmp has finished initialising.
        DidomiCmp.getInstance().addAfterInitCallback(this::show);
    }

    private void showLoading() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.showLoadingDialog(getContext(), null);
        }
    }

    /**
     * Uses hide rather than dismiss so this dialog, its callbacks and loginTask survive while
     * LoginDialog is open, and it can be shown again on cancel.
     */
    private void launchLoginFlow() {
        hide();
        LoginDialog.open(getActivity(), loginPrefs.cmpConfigured, loginExtra, loginCallback, new WACallback<Void>() {
            @Override
            public void onSuccess(int i, String s, Void aVoid) {
                loginSucceeded = true;
                // Saves "WINGA" as the last platform only in cmpConfigured mode, which is what
                // lets autoLogin reuse the stored token next time.
                if (loginPrefs.cmpConfigured) {
                    loginSession.saveLastLoginPlatform("WINGA");
                }
                dismiss();
            }

            @Override
            public void onCancel() {
                LogUtil.d("WA_INTERFACE_5.3.0", "WA登录取消，LoginDialog：" + (dismissOnCancel ? "dismiss" : "show"));
                // Dismissing here reports the cancel to loginCallback, since no success was
                // recorded; otherwise the user returns to the entry dialog.
                if (dismissOnCancel) {
                    dismiss();
                } else {
                    show();
                }
            }

            @Override
            public void onError(int i, String s, Void aVoid, Throwable throwable) {

            }
        });
    }

    private Context getAppContext() {
        return WASdkProperties.getInstance().getApplicationContext();
    }

    /**
     * Three cases: a policy URL whose time differs from the one stored at the last show opens the
     * update page; a URL with an unchanged time shows the normal layout with the agreement row; no
     * URL hides the row and treats the policy as agreed. For example, online time "2" against
     * local "1" gives updateVisibility(true, true).
     */
    private void updatePrivacyState() {
        boolean hasOnlineUrl = !TextUtils.isEmpty(onlinePrivacyPolicy);
        boolean noVersionChange = TextUtils.equals(onlinePolicyTime, localPolicyTime);
        
        if (hasOnlineUrl && !noVersionChange) {
            updateVisibility(true, true);
        } else if (hasOnlineUrl && noVersionChange) {
            updateVisibility(false, true);
        } else {
            this.updateVisibility(false, false);
            loginPrefs.cmpEnabled = true;
        }
    }

    /**
     * In portrait the width is 90% of the screen width, in landscape 90% of the height; a
     * 1080x1920 portrait screen gives 972 px, and a 1920x1080 landscape screen gives 0.9 × 1080 =
     * 972 px too. Height -2 is WRAP_CONTENT.
     */
    private void setupWindow(Context context) {
        setContentView(R.layout.wa_sdk_dialog_login);
        Resources resources = getContext().getResources();
        float width = resources.getDisplayMetrics().widthPixels;
        float height = resources.getDisplayMetrics().heightPixels;
        boolean isVertical = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (isVertical) {
            lp.width = (int) (width * 0.9f);
        } else {
            lp.width = (int) (height * 0.9f);
        }
        lp.height = -2;
        getWindow().setAttributes(lp);
        // setContentView must come first so findViewById works, and initData before initViews
        // because the views read loginPrefs, prefHelper and the policy URL it loads.
        initData(context);
        initViews(context);
        WAUiUtils.setInsetsFullScreen(getWindow(), null);
    }

    /**
     * Chooses between an automatic login and showing the dialog, then tracks which happened. With
     * cmpConfigured off or no cached platform: a first login with auto-guest parameter 0 logs in
     * as guest; otherwise the platform from getAutoLoginPlatform is logged in directly, and with
     * none the dialog is shown. With a cached platform still enabled, "WINGA" reuses the stored
     * token and other platforms log in through dialogCallback; a disabled cached platform clears
     * the cache and shows the dialog.
     */
    private void autoLogin() {
        // Runs first so the layout and cmpEnabled reflect the policy state before any branch
        // decides to show the dialog.
        updatePrivacyState();
        String lastLoginPlatform = loginSession.getLastLoginPlatform();
        boolean isFirstLogin = StringUtil.isEmpty(lastLoginPlatform);
        boolean showDialog = true;
        if (!loginPrefs.cmpConfigured || isFirstLogin) {
            if (isFirstLogin && WASdkOnlineParameter.getInstance().getClientParameter().getAutoGuestLogin() == 0) {
                LogUtil.i(SdkConstants.logTag, "新用户游客登录");
                loginWayManager.login("GUEST", wingaCallback);
                showDialog = false;
            } else if (TextUtils.isEmpty(loginWayManager.getAutoLoginPlatform())) {
                hideLoading();
                showWhenReady();
            } else {
                String autoPlatform = loginWayManager.getAutoLoginPlatform();
                LogUtil.i(SdkConstants.logTag, "直接调用登录：" + autoPlatform);
                loginWayManager.loginWithPlatform(autoPlatform);
                showDialog = false;
            }
        } else {
            LogUtil.i(SdkConstants.logTag, "登录方式缓存自动登录：" + lastLoginPlatform);
            boolean isPlatformOn = WASdkLogin.getInstance().isLoginPlatformOn(lastLoginPlatform);
            if (isPlatformOn) {
                if ("WINGA".equals(lastLoginPlatform)) {
                    // Uses wingaCallback, not dialogCallback, because on failure loginWithWinga's
                    // own afterLogin already shows the dialog or opens the full flow.
                    loginWithWinga(wingaCallback, loginSession.getToken());
                } else {
                    loginWayManager.login(lastLoginPlatform, dialogCallback);
                }
                showDialog = false;
            } else {
                WASdkLogin.getInstance().clearLoginCache();
                showWhenReady();
            }
        }
        LogUtil.d(SdkConstants.logTag, "show login UI:" + showDialog);
        LoginTrack.getInstance().ghwShowLoginWindow(getAppContext(), showDialog, WASdkLogin.getInstance().getLoginTypeSize());
    }

    public LoginEntryDialog(Context context) {
        this(context, R.style.WASdkWaUiDialogTheme);
    }
    
    public LoginEntryDialog(Context context, int themeResId) {
        super(context, themeResId);
        setupWindow(context);
    }

    /**
     * Entry for dismiss-on-cancel mode, used by openLoginWithExtra; the more-entrance button calls
     * it with false. true also sets cmpConfigured so the platform gets saved. A cached "WINGA"
     * platform with a non-empty token tries token sign-in first; otherwise LoginDialog opens.
     */
    public void startLogin(boolean isDismissAfterLogin, String extra, WACallback callback) {
        dismissOnCancel = isDismissAfterLogin;
        loginExtra = extra;
        loginCallback = callback;
        loginWayManager.setExtra(extra);
        if (isDismissAfterLogin) {
            loginPrefs.cmpConfigured = true;
        }
        if (dismissOnCancel) {
            String lastLoginPlatform = loginSession.getLastLoginPlatform();
            String token = loginSession.getToken();
            if ("WINGA".equals(lastLoginPlatform) && !StringUtil.isEmpty(token)) {
                loginWithWinga(this.wingaCallback, token);
                return;
            }
        }
        launchLoginFlow();
    }

    /**
     * Reached from cancel and from every success path: without a recorded success the caller is
     * told of a cancel, platform logins are released and a pending token sign-in is cancelled;
     * super.dismiss is skipped once the host activity is gone.
     */
    @Override
    public void dismiss() {
        if (!loginSucceeded && loginCallback != null) {
            loginCallback.onCancel();
        }
        loginWayManager.release();

        // 取消token登录任务
        if (loginTask != null && !loginTask.isCancelled()) {
            loginTask.cancel(true);
            loginTask = null;
        }

        if (!WAUiUtils.isActivityAlive(getContext())) {
            LogUtil.e(SdkConstants.logTag, "WALoginAccountDialog dismiss error: activity is null. ");
            return;
        }
        super.dismiss();
    }

    /**
     * Reverses the non-cancellable setup from initViews and sets userStatusNeeded on the flags
     * shared with ThirdLoginDialog.
     */
    private void enableCloseButton() {
        loginPrefs.userStatusNeeded = true;
        if (closeButton != null) {
            closeButton.setEnabled(true);
            closeButton.setVisibility(View.VISIBLE);
        }
        setCancelable(true);
    }

    /**
     * Update mode shows only the policy page. Otherwise the top layout and login ways show, the
     * more entrance only when hasWingaType() is true, and the agreement row only when isBlocked;
     * for example, (false, false) hides both the policy page and the agreement row.
     */
    private void updateVisibility(boolean isUpdateMode, boolean isBlocked) {
        agreePolicyPage.setVisibility(isUpdateMode ? View.VISIBLE : View.GONE);
        topLayout.setVisibility(isUpdateMode ? View.GONE : View.VISIBLE);
        loginWayManager.setVisible(!isUpdateMode);
        moreEntranceView.setVisibility(!isUpdateMode && loginWayManager.hasWingaType() ? View.VISIBLE : View.GONE);
        agreeButtonLayout.setVisibility(isUpdateMode || !isBlocked ? View.GONE : View.VISIBLE);
    }

    /**
     * Standard entry: tracks the request, builds the dialog, tracks a successful show through the
     * show listener, and hands markAsDialog to login as cmpConfigured.
     */
    public static void openLogin(Activity activity, boolean markAsDialog, String extra, WACallback callback) {
        LoginTrack.getInstance().ghwCallLoginUI(WASdkProperties.getInstance().getApplicationContext(), WASdkLogin.getInstance().getLoginTypeSize());
        LoginEntryDialog dialog = new LoginEntryDialog(activity);
        dialog.setOnShowListener((d) -> LoginTrack.getInstance().ghwShowLoginWindowSuccess(WASdkProperties.getInstance().getApplicationContext()));
        dialog.login(markAsDialog, extra, callback);
    }

    /**
     * Skips the tracking and starts in dismiss-on-cancel mode, so the caller gets a cancel instead
     * of a re-shown dialog.
     */
    public static void openLoginWithExtra(Activity activity, String extra, WACallback callback) {
        LoginEntryDialog dialog = new LoginEntryDialog(activity);
        dialog.startLogin(true, extra, callback);
    }

    /**
     * Same as openLogin with markAsDialog false, except the close button stays usable whatever
     * isEnableLoginBack returns.
     */
    public static void openLoginForced(Activity activity, WACallback callback) {
        LoginTrack.getInstance().ghwCallLoginUI(WASdkProperties.getInstance().getApplicationContext(), WASdkLogin.getInstance().getLoginTypeSize());
        LoginEntryDialog dialog = new LoginEntryDialog(activity);
        dialog.setOnShowListener((d) -> LoginTrack.getInstance().ghwShowLoginWindowSuccess(WASdkProperties.getInstance().getApplicationContext()));
        dialog.enableCloseButton();
        dialog.login(false, "", callback);
    }

    /**
     * If ThirdLoginDialog has no visible ways, login types are queried behind a loading dialog and
     * autoLogin runs on success; a cancelled or failed query goes to the callback and the dialog
     * is not shown.
     */
    public void login(boolean markAsDialog, String extra, WACallback callback) {
        loginExtra = extra;
        loginCallback = callback;
        this.loginPrefs.cmpConfigured = markAsDialog;
        loginWayManager.setExtra(extra);
        if (loginWayManager.hasNoVisibleWays()) {
            showLoading();
            LoginTrack.getInstance().ghwInitiatedLoginWay(getActivity());
            WASdkLogin.getInstance().queryLoginType(new WACallback<WASdkLoginTypeResult>() {
                @Override
                public void onSuccess(int i, String s, WASdkLoginTypeResult wasdkLoginTypeResult) {
                    hideLoading();
                    // Tracks the number of types received; the cancel branch sends "-100" and the
                    // error branch the error code in the same field.
                    LoginTrack.getInstance().ghwPostLoginWay(getActivity(), wasdkLoginTypeResult.getData().size() + "");
                    loginWayManager.setLoginTypes(wasdkLoginTypeResult.getData());
                    autoLogin();
                }

                @Override
                public void onCancel() {
                    LoginTrack.getInstance().ghwPostLoginWay(getActivity(), "-100");
                    hideLoading();
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onError(int i, String s, WASdkLoginTypeResult wasdkLoginTypeResult, Throwable throwable) {
                    LoginTrack.getInstance().ghwPostLoginWay(getActivity(), i + "");
                    hideLoading();
                    if (callback != null) {
                        callback.onError(i, s, null, null);
                    }
                }
            });
        } else {
            autoLogin();
        }
    }

    /**
     * Stores the online policy and its time as the local ones before showing, so the next dialog
     * treats this policy as already seen and skips the update page unless the online time changes.
     */
    @Override
    public void show() {
        prefHelper.saveString("privacy_and_cookie_policy", onlinePrivacyPolicy);
        prefHelper.saveString("privacy_and_cookie_policy_time", onlinePolicyTime);
        if (getActivity() == null) {
            LogUtil.e(SdkConstants.logTag, "LoginDialog show error, activity is null");
        } else {
            super.show();
        }
    }

    /**
     * Signs in with a stored token behind a loading dialog whose cancel aborts loginTask. A null
     * result or an unparseable login result counts as a failure with code 400; success goes
     * straight to callback, while cancel and every failure also call afterLogin so the user is not
     * left without any UI.
     */
    private void loginWithWinga(WACallback callback, String token) {
        showLoadingCancelable((dialog) -> {
            if (loginTask != null && !loginTask.isCancelled()) {
                loginTask.cancel(true);
                loginTask = null;
            }
        });

        LoginTrack.getInstance().ghwInitiatedPlatformLogin(getContext(), "WINGA");

        loginTask = WAUserDao.getInstance().fastSignIn(token, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String message, WAResult result) {
                hideLoading();
                if (result == null) {
                    LogUtil.e(SdkConstants.logTag, "Login failed, result is null: " + message);
                    Toast.makeText(getContext(), R.string.wa_sdk_login_faild, Toast.LENGTH_SHORT).show();
                    LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "-1", "Login failed, result is null. code:" + code + ", message:" + message);
                    callback.onError(400, "result is null", null, null);
                    afterLogin();
                    return;
                }
                WALoginResult loginResult = WAUserDao.getInstance().parseLoginResult("WINGA", (String) result.getData());
                if (loginResult == null) {
                    LogUtil.e(SdkConstants.logTag, "Login failed, loginResult is null: " + message);
                    Toast.makeText(getContext(), R.string.wa_sdk_login_faild, Toast.LENGTH_SHORT).show();
                    LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "-1", "Login failed, loginResult is null. code: " + code + ", message:" + message);
                    callback.onError(400, "loginResult is null", null, null);
                    afterLogin();
                    return;
                }
                LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "200");
                callback.onSuccess(code, message, loginResult);
            }

            @Override
            public void onCancel() {
                hideLoading();
                LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "-100");
                callback.onCancel();
                afterLogin();
            }

            @Override
            public void onError(int code, String message, WAResult waResult, Throwable throwable) {
                hideLoading();
                BaseLoginDialog.showLoginError(code, message);
                LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "400", "code:" + code + " , message:" + message);
                callback.onError(code, message, null, throwable);
                afterLogin();
            }

            // In dismiss-on-cancel mode a failure continues into the full LoginDialog flow;
            // otherwise this dialog is shown for another choice.
            private void afterLogin() {
                if (dismissOnCancel) {
                    launchLoginFlow();
                } else {
                    showWhenReady();
                }
            }
        });
    }

    /**
     * Keeps at most one loading dialog; if one is already showing it stays, and the new listener
     * is not attached.
     */
    private void showLoadingCancelable(DialogInterface.OnCancelListener listener) {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.showLoadingDialog(getContext(), null, true, false, listener);
        }
    }

    /**
     * Clears the reference so that the next showLoading or showLoadingCancelable call creates a
     * fresh loading dialog.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * loginSucceeded is set before dismiss so that dismiss does not report a cancel; the result's
     * platform is saved only in cmpConfigured mode.
     */
    private void onLoginSuccess(int code, String message, WALoginResult result) {
        loginSucceeded = true;
        if (loginCallback != null) {
            loginCallback.onSuccess(code, message, result);
        }
        if (loginPrefs.cmpConfigured) {
            loginSession.saveLastLoginPlatform(result.getPlatform());
        }
        dismiss();
    }

    /**
     * Resolves the activity behind the dialog's context; show refuses to display when this returns
     * null.
     */
    public Activity getActivity() {
        return WAUiUtils.getActivityByContext(getContext());
    }
}
