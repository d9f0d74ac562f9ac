/*
 * Signs a user in with a user name plus either a one-time verification code or a password, showing
 * one input row and hiding the other for each mode. Clicks route through onClick to the mode
 * toggle, the code request, the password-update screen or submitLogin. submitLogin checks the
 * active field, shows a loading dialog and hands a callback to WAUserDao.signIn. On success the
 * callback parses the result, stores the user name, sets an OK result and then opens real-name
 * verification or finishes. The get-code countdown runs on self-reposting handler messages, and
 * onDestroyView cancels both tasks, drops pending ticks and clears the shared countdown flag in
 * VerificationCodeManager.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WALoginSession;

import java.util.Locale;

/**
 * 登录fragment类
 */
public class AccountLoginFragment extends BaseFragment implements Handler.Callback {

    /**
     * 控件成员变量
     */
    private EditText userNameEdit, verificationCodeEdit, passwordEdit;
    private Button getCodeButton, switchLoginTypeButton, updatePasswordButton;
    private View rootView;
    private TableRow validateCodeRow, passwordRow;
    /**
     * 1 验证码 2 密码
     */
    private int loginType = 1;
    /**
     * The fragment is its own Handler.Callback, so countdown ticks posted to this handler arrive
     * in handleMessage on the thread that created the fragment.
     */
    private Handler handler = new Handler(this);
    /**
     * Both tasks are kept only so onDestroyView can cancel them when the view goes away.
     */
    private AsyncTask codeRequestTask, loginTask;
    /**
     * Set at the end of initViews, so onCreateView returns the view it built before instead of
     * inflating and wiring a second one.
     */
    private boolean viewInitialized = false;

    /**
     * 请求验证码方法
     */
    private void requestVerificationCode() {
        // The trimmed name is passed on without an empty check here, unlike submitLogin.
        String userName = userNameEdit.getText().toString().trim();
        // The returned task is stored so onDestroyView can cancel it; the button and handler are
        // passed so the countdown can update the button through handleMessage.
        this.codeRequestTask =  VerificationCodeManager.getInstance().startCountdown(getActivity(), handler,
                getCodeButton, 8,
                userName, 1,
                60);
    }

    /**
     * 切换登录方式
     */
    private void toggleLoginType() {
        // Both inputs are cleared on every switch, so coming back to a mode shows an empty field
        // rather than text typed earlier.
        passwordEdit.setText("");
        verificationCodeEdit.setText("");
        if (loginType == 1) {
            // 切换为2 展示密码
            this.loginType = 2;
            switchLoginTypeButton.setText(R.string.wa_sdk_mobile_switch_verificatecode);
            validateCodeRow.setVisibility(View.GONE);
            passwordRow.setVisibility(View.VISIBLE);
            // The password-update button appears only in password mode, which matches initViews
            // hiding it for the default code mode.
            updatePasswordButton.setVisibility(View.VISIBLE);
        } else {
            this.loginType = 1;
            switchLoginTypeButton.setText(R.string.wa_sdk_mobile_switch_accountpwd);
            validateCodeRow.setVisibility(View.VISIBLE);
            passwordRow.setVisibility(View.GONE);
            updatePasswordButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only messages with what 1 are countdown ticks; returning false for others lets the
        // Handler fall back to its own handling.
        if (msg.what != 1) {
            return false;
        }
        // arg1 is the count before this tick. A tick carrying 60 shows 59 and schedules a tick
        // carrying 59, while a tick carrying 0 gives -1 and ends the countdown.
        int timeCount = msg.arg1 - 1;
        Button button = (Button) msg.obj;
        if (timeCount < 0) {
            if (button != null) {
                button.setEnabled(true);
                button.setText(R.string.wa_sdk_request_vaild_code);
                // Clearing the shared flag lets the editor action in initViews request a code
                // again.
                VerificationCodeManager.getInstance().setCountdownActive(false);
                return true;
            }
        } else {
            if (button != null) {
                button.setEnabled(false);
                button.setText(String.format(Locale.getDefault(),
                        getString(R.string.wa_sdk_request_validate_code_need_time), String.valueOf(timeCount)));
            }
            // The next tick carries the decremented count and the same button and is posted 1000
            // ms later. The chain goes on until the count drops below zero or onDestroyView
            // removes every what-1 message.
            Message nextTick = handler.obtainMessage(1, timeCount, 0);
            nextTick.obj = button;
            handler.sendMessageDelayed(nextTick, 1000);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == viewId) {//返回按钮
            goBack();
        } else if (R.id.btn_account_login_change_phone_type == viewId) {//切换登录方式
            toggleLoginType();
        } else if (R.id.btn_login_update_pwd == viewId) {//密码修改按钮
            // The fragment's own arguments are reused when present, so the password screen gets
            // everything this screen was given plus the verification type.
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("extra_verification_type", 1);
            // 跳转密码修改页面
            receiveFragment(PasswordUpdateFragment.newInstance(bundle));
        } else if (R.id.btn_login_submit == viewId) {//登录提交
            this.submitLogin();
        } else if (R.id.btn_account_login_get_verification_code == viewId) {//获取验证码
            this.requestVerificationCode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On a later call the view built before is returned, and initViews does not run again.
        // onDestroyView stopped the countdown, so the get-code button is made usable again.
        if (viewInitialized) {
            // Re-enabling here is needed because the countdown that had disabled the button was
            // stopped in onDestroyView.
            getCodeButton.setEnabled(true);
            getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
            return this.rootView;
        }
        // On the first call the layout is inflated without attaching it to the container, and
        // initViews wires it and sets viewInitialized.
        rootView = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_login, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling both tasks keeps a late login or code response from reaching a view that is
        // gone.
        cancelTask(loginTask);
        cancelTask(codeRequestTask);
        // Removing pending ticks stops handleMessage from updating a detached button; the flag is
        // cleared because no tick will remain to clear it.
        handler.removeMessages(1);
        VerificationCodeManager.getInstance().setCountdownActive(false);
    }

    /**
     * 登录提交按钮方法
     */
    private void submitLogin() {
        // Each failed check toasts and returns before the loading dialog is shown, so no dialog is
        // left open on bad input.
        final String userName = this.userNameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(userName)) {
            showShortToast(R.string.wa_sdk_user_name_is_empty);
            return;
        }

        // Only the field for the active mode is read, so signIn receives either a password or a
        // code and the other stays null.
        String password = null;
        String verificationCode = null;

        if (loginType == 1) {
            // 如果是验证码登录 校验验证码
            verificationCode = this.verificationCodeEdit.getText().toString().trim();
            if (StringUtil.isEmpty(verificationCode)) {
                showShortToast(R.string.wa_sdk_validate_code_is_empty);
                return;
            }
        } else {
            // 如果是密码登录验证密码
            password = this.passwordEdit.getText().toString().trim();
            if (StringUtil.isEmpty(password)) {
                showShortToast(R.string.wa_sdk_password_is_empty);
                return;
            }
        }

        // The cache flag is false when there are no arguments or when the key is absent.
        Bundle bundle = getArguments();
        final boolean isCache;
        if (bundle != null) {
            isCache = bundle.getBoolean("extra_enable_cache", false);
        } else {
            isCache = false;
        }
        // 调用登录接口，登录成功后获取账号信息
        showLoadingDialog(getString(R.string.wa_sdk_logining), false, false, null);
        // The returned task is kept for cancellation; the success, error and cancel paths each
        // dismiss the loading dialog first.
        this.loginTask = WAUserDao.getInstance().signIn(userName, password, verificationCode, null, "", isCache, new WACallback() {

            @Override
            public void onError(int ret, String msg, Object result, Throwable e) {
                handleLoginError(ret, msg, (WAResult) result, e);
            }

            @Override
            public void onSuccess(int ret, String msg, Object data) {
                handleLoginResponse(ret, msg, (WAResult) data);
            }

            @Override
            public void onCancel() {
                // A cancelled sign-in records RESULT_CANCELED but leaves the screen open.
                dismissLoadingDialog();
                setResultCode(Activity.RESULT_CANCELED);
            }

            public void handleLoginError(int ret, String msg, WAResult result, Throwable e) {
                dismissLoadingDialog();
                LogUtil.e(SdkConstants.logTag, "CNAccountLoginFragment--Login failed: " + msg);
                // The listed codes show the server's own message text as it is; -402 and 4036 map
                // to fixed messages, and anything else shows the generic failure text.
                switch (ret) {
                    case -402:
                        showErrorMessage(R.string.wa_sdk_network_error);
                        break;
                    case 4080:
                    case 4057:
                    case 4058:
                    case 4068:
                    case 4069:
                        showErrorText(msg);
                        break;
                    case 4036:
                        showErrorMessage(R.string.wa_sdk_login_username_password_error);
                        break;
                    default:
                        showErrorMessage(R.string.wa_sdk_login_faild);
                        break;
                }
            }

            public void handleLoginResponse(int ret, String msg, WAResult data) {
                dismissLoadingDialog();
                // A success call without a result object counts as a failed login.
                if (data == null) {
                    LogUtil.e(SdkConstants.logTag, "CNAccountLoginFragment--Login failed: " + msg);
                    showShortToast(R.string.wa_sdk_login_faild);
                    return;
                }

                // The result payload is cast to String and parsed; a null parse also counts as
                // failure, so nothing is saved or returned.
                WALoginResult loginResult = WAUserDao.getInstance().parseLoginResult("WINGA", (String) data.getData());
                if (loginResult == null) {
                    LogUtil.e(SdkConstants.logTag, "CNAccountLoginFragment--Login failed: " + msg);
                    showShortToast(R.string.wa_sdk_login_faild);
                    return;
                }

                // The name is stored only after a successful parse, and initViews reads it back to
                // fill the field next time.
                WAUserDao.getInstance().getLoginSession().saveWAUserName(userName);

                Intent intent = new Intent();
                // The login result is added to the argument bundle and set as the OK result before
                // branching, so both the real-name path and a direct finish carry it.
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("extra_login_result_data", loginResult);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);

                int loginRna = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                // Whether real-name verification follows is decided from the online login
                // parameter together with the user's real-name status.
                boolean isRealNameLogin = CNProtectChecker.isShowRealNameLogin(loginRna, loginResult.getUserRealNameStatus());
                if (isRealNameLogin) {
                    // The same bundle, already holding the login result, goes to
                    // RealNameAuthFragment with both real-name keys set.
                    bundle.putInt("extra_real_name_type_2", loginRna);
                    //登录实名验证
                    bundle.putInt("extra_real_name_type_1", 1);
                    receiveFragment(RealNameAuthFragment.newInstance(bundle));
                } else {
                    finishWithResult();
                }
            }
        });
    }

    @Override
    public void goBack() {
        // Going back records RESULT_CANCELED and closes the hosting activity rather than only this
        // fragment.
        super.goBack();
        setResultCode(Activity.RESULT_CANCELED);
        finishActivity();
    }

    /**
     * Ends the screen with the login result set before.
     */
    private void finishWithResult() {
        finish();
    }

    /**
     * 创建登录用的Fragment实例对象
     *
     * @param args fragment bundle对象
     * @return 登录用的Fragment实例
     */
    public static AccountLoginFragment newInstance(Bundle args) {
        AccountLoginFragment instance = new AccountLoginFragment();
        // With null args no arguments are set, so getArguments returns null and every reader here
        // falls back to a new Bundle or a default.
        if (args != null) {
            instance.setArguments(args);
        }
        return instance;
    }

    private void initViews(View view) {
        ImageButton titlebarBack = view.findViewById(R.id.ibtn_cn_user_titlebar_back);
        titlebarBack.setImageResource(R.drawable.wa_sdk_back);
        titlebarBack.setOnClickListener(this);
        TextView titlebarTitle = view.findViewById(R.id.tv_cn_user_titlebar_title);
        titlebarTitle.setVisibility(View.VISIBLE);
        titlebarTitle.setText(R.string.wa_sdk_mobile_login);
        View titlebarLogo = view.findViewById(R.id.iv_cn_user_titlebar_logo);
        titlebarLogo.setVisibility(View.GONE);
        userNameEdit = view.findViewById(R.id.et_login_user_name);
        passwordEdit = view.findViewById(R.id.et_login_pwd);
        // The password field gets the shared setup from the base class.
        setupPasswordEdit(passwordEdit);
        //切换登录方式（验证码登 录/密码登录)
        switchLoginTypeButton = view
                .findViewById(R.id.btn_account_login_change_phone_type);
        switchLoginTypeButton.setOnClickListener(this);
        updatePasswordButton = view.findViewById(R.id.btn_login_update_pwd);
        updatePasswordButton.setOnClickListener(this);
        // Hidden at start because loginType begins at 1, code mode, and toggleLoginType shows it
        // only in password mode.
        updatePasswordButton.setVisibility(View.GONE);
        View loginButton = view.findViewById(R.id.btn_login_submit);
        loginButton.setOnClickListener(this);
        validateCodeRow = view.findViewById(R.id.tr_account_login_validate);
        passwordRow = view.findViewById(R.id.tr_account_login_userpwd);
        verificationCodeEdit = (EditText) view
                .findViewById(R.id.edt_account_login_verification_code);
        getCodeButton = view.findViewById(R.id.btn_account_login_get_verification_code);
        getCodeButton.setOnClickListener(this);
        // 取disk缓存的用户名
        WALoginSession waLoginSession = new WALoginSession(getActivity());
        // Prefills the name most recently saved by handleLoginResponse through the login session.
        userNameEdit.setText(waLoginSession.getWAUserName());
        userNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Editor action id 5 in code mode requests a code unless a countdown is already
                // running; returning false in the other cases leaves the action to default
                // handling.
                if (actionId == 5 && loginType == 1) {
                    if (VerificationCodeManager.getInstance().isCountdownActive()) {
                        return false;
                    }
                    requestVerificationCode();
                    return true;
                }
                return false;
            }
        });
        viewInitialized = true;
    }
}
