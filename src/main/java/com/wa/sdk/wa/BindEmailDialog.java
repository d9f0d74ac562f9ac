/*
 * Drives a page inside a given Dialog that binds an e-mail and password to the current account.
 * The constructor looks up the views and wires two throttled buttons: one sends a verification
 * code to the typed e-mail and starts the button countdown, the other validates the e-mail,
 * six-digit code and matching passwords, then calls updatePassword and hands a WABindResult to the
 * BindListener. Each request's AsyncTask is kept in a field so the cancelable loading dialog and
 * release can stop it. release stops the countdown, hides loading, cancels both tasks and drops
 * the dialog reference.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WABindResult;

public class BindEmailDialog extends BaseLoginDialog {

    private View emailLayout;
    private EditText emailInput;
    private EditText codeInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private CountDownTimer countDownTimer;

    private BindListener bindListener;

    private AsyncTask sendCodeTask; //发送邮箱验证码task
    private AsyncTask bindTask; //绑定邮箱的Task

    public BindEmailDialog(Dialog dialog) {
        // No ConsentFlags is given, so getPresenter returns null for this dialog.
        super(dialog, null);

        //init views
        initViews();
    }

    /**
     * 提交绑定邮箱
     */
    private void submitBindEmail() {
        final String email = emailInput.getText().toString().trim();
        // The code and passwords are not trimmed: surrounding spaces fail the six-digit check and
        // count as password characters.
        final String emailCode = codeInput.getText().toString();
        final String password = passwordInput.getText().toString();
        final String password2 = confirmPasswordInput.getText().toString();

        // Checks run in order e-mail, code, password match, password rule; the first failure shows
        // one toast and returns, so a mismatch is reported before the rule.
        if (!isValidEmail(email)) {
            showShortToast(R.string.wa_sdk_please_input_correct_email);
            return;
        }
        if (!isSixDigitCode(emailCode)) {
            showShortToast(R.string.wa_sdk_Please_input_correct_verification_code);
            return;
        }
        if (!password.equals(password2)) {
            showShortToast(R.string.wa_sdk_twice_password_not_match);
            return;
        }
        if (!isValidPassword(password)) {
            showShortToast(R.string.wa_sdk_password_rule_tips);
            return;
        }

        // The lambda reads bindTask when the loading dialog is cancelled, so it cancels the task
        // assigned on the next line.
        showCancelableLoading(dialog -> cancelTask(bindTask));

        // Uses the same type value 5 as the code request in sendEmailCode.
        bindTask = WAUserDao.getInstance().updatePassword(null, null, email, password, emailCode, 5, false, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int requestCode, String message, WAResult data) {
                hideLoading();

                // The result is built locally with code 200 and "WINGA" rather than from the
                // response; without a listener success only hides the loading dialog.
                if (bindListener != null) {
                    WABindResult bindResult = new WABindResult();
                    bindResult.setCode(200);
                    bindResult.setMessage("success");
                    bindResult.setPlatform("WINGA");
                    bindResult.setEmail(email);
                    bindListener.onBindSuccess(bindResult);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, WAResult result, Throwable throwable) {
                hideLoading();
                onBindError(errorCode, errorMsg, result, throwable);
            }

            @Override
            public void onCancel() {
                hideLoading();
            }
        });
    }

    private void initViews() {
        emailLayout = findViewById(R.id.wa_layout_page_email);
        emailInput = (EditText) findViewById(R.id.wa_edt_email);
        codeInput = (EditText) findViewById(R.id.wa_edt_email_code);
        passwordInput = (EditText) findViewById(R.id.wa_edt_password_1);
        confirmPasswordInput = (EditText) findViewById(R.id.wa_edt_password_2);

        Button btnSendCode = (Button) findViewById(R.id.wa_btn_send_email_code);
        btnSendCode.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                sendEmailCode();
            }
        });

        Button btnBindEmail = (Button) findViewById(R.id.wa_btn_bind_email);
        btnBindEmail.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                submitBindEmail();
            }
        });

        // The keyboard's Send action on the e-mail field and Done on the confirm field act as
        // clicks on the send and bind buttons.
        emailInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        emailInput.setOnEditorActionListener(new EnterKeyActionListener(btnSendCode));
        confirmPasswordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        confirmPasswordInput.setOnEditorActionListener(new EnterKeyActionListener(btnBindEmail));

        //邮箱验证码倒计时
        countDownTimer = new CodeCountDownTimer(btnSendCode);
    }

    /**
     * 邮箱绑定验证码
     */
    private void sendEmailCode() {
        // Same flow as the base class's sendEmailCode, but the task is kept in sendCodeTask so
        // release can cancel it.
        final String email = emailInput.getText().toString().trim();
        if (!isValidEmail(email)) {
            showShortToast(R.string.wa_sdk_please_input_correct_email);
            return;
        }

        countDownTimer.start();
        //send email code
        sendCodeTask = WAUserDao.getInstance().sendEmailValidateCode(email, 5, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int requestCode, String message, WAResult data) {
                showShortToast(R.string.wa_sdk_verification_code_has_sent_to_email);

                codeInput.setFocusable(true);
                codeInput.requestFocus();
            }

            @Override
            public void onError(int errorCode, String errorMsg, WAResult result, Throwable throwable) {
                countDownTimer.cancel();
                countDownTimer.onFinish();
                onSendCodeError(errorCode, errorMsg, result, throwable);
            }

            @Override
            public void onCancel() {
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        });
    }

    public void release() {
        // Stops the countdown first so it no longer updates the send button.
        countDownTimer.cancel();
        hideLoading();

        cancelTask(sendCodeTask);
        cancelTask(bindTask);

        // Dropping the dialog makes later findViewById calls throw.
        dialog = null;
    }

    public void setBindListener(BindListener bindListener) {
        this.bindListener = bindListener;
    }

    /**
     * 是否显示邮箱
     */
    public void setEmailVisible(boolean isVisible) {
        // Only the e-mail row is toggled; submitBindEmail still validates the e-mail field either
        // way.
        emailLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public interface BindListener {
        void onBindSuccess(WABindResult bindResult);
    }
}
