/*
 * Signs up an e-mail account from a page of the WINGA login dialog. initViews binds the fields and
 * both buttons, and the keyboard action of the e-mail field presses send code while that of the
 * confirm field presses register. register checks, in order, policy consent, the e-mail, a
 * six-digit code, that both passwords match, the password rule and the graphic code, then calls
 * signUpByEmail and tracks the attempt. On success the e-mail is saved as the last one used and
 * the result goes through processLoginResult to the LoginCallback. On error a tracking event is
 * sent and the graphic-code views are passed to handleGraphCode. Separate task fields keep the
 * send and sign-up requests apart, so release can cancel both.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.track.LoginTrack;

/**
 * E-mail sign-up page of the WINGA login dialog: a code sent to the e-mail, then the password
 * twice. A new account is signed in at once.
 */
public class RegisterView extends BaseLoginDialog {

    /** sendType of the code that signs up an e-mail account. */
    private static final int SEND_TYPE_SIGN_UP = 1;

    private View registerLayout;
    private EditText emailEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText confirmEdit;
    /**
     * Read by readGraphCode before sign-up and passed to handleGraphCode after a failed one.
     */
    private View graphCodeLayout;
    private ImageView graphCodeImage;
    private EditText graphCodeEdit;
    private CountDownTimer countDownTimer;
    /**
     * Kept apart from registerTask so a sign-up does not lose the handle of a running code
     * request; release cancels both.
     */
    private AsyncTask sendCodeTask;
    private AsyncTask registerTask;
    private LoginCallback listener;

    public RegisterView(Dialog dialog, ConsentFlags flags) {
        super(dialog, flags);
        initViews();
    }

    private void initViews() {
        registerLayout = findViewById(R.id.wa_layout_register_email);
        emailEdit = (EditText) findViewById(R.id.wa_edt_register_email);
        codeEdit = (EditText) findViewById(R.id.wa_edt_register_code);
        passwordEdit = (EditText) findViewById(R.id.wa_edt_register_password_1);
        confirmEdit = (EditText) findViewById(R.id.wa_edt_register_password_2);
        graphCodeLayout = findViewById(R.id.wa_item_graph_code_register);
        graphCodeImage = (ImageView) findViewById(R.id.wa_iv_graph_code_register);
        graphCodeEdit = (EditText) findViewById(R.id.wa_edt_graph_code_register);
        Button sendCodeBtn = (Button) findViewById(R.id.wa_btn_send_code_register);
        sendCodeBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                sendCode();
            }
        });
        Button registerBtn = (Button) findViewById(R.id.wa_btn_register);
        registerBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                register();
            }
        });
        // Enter on the e-mail field sends the code; Enter on the confirm field, set below,
        // registers.
        emailEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        emailEdit.setOnEditorActionListener(new EnterKeyActionListener(sendCodeBtn));
        confirmEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        confirmEdit.setOnEditorActionListener(new EnterKeyActionListener(registerBtn));
        // Tied to the send button and handed to sendEmailCode on each send.
        countDownTimer = new CodeCountDownTimer(sendCodeBtn);
    }

    private void sendCode() {
        sendCodeTask = sendEmailCode(emailEdit, SEND_TYPE_SIGN_UP, countDownTimer, codeEdit);
    }

    private void register() {
        // Consent is checked before any field, so no field message shows until the policy is
        // agreed.
        if (!getPresenter().cmpEnabled) {
            showShortToast(R.string.please_agree_to_the_policy_first);
            return;
        }
        final String email = emailEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (!isValidEmail(email)) {
            showShortToast(R.string.wa_sdk_please_input_correct_email);
            return;
        }
        if (!isSixDigitCode(code)) {
            showShortToast(R.string.wa_sdk_Please_input_correct_verification_code);
            return;
        }
        // The passwords are compared untrimmed, while e-mail and code are trimmed, so spaces
        // count. Matching is checked before the password rule.
        if (!password.equals(confirmEdit.getText().toString())) {
            showShortToast(R.string.wa_sdk_twice_password_not_match);
            return;
        }
        if (!isValidPassword(password)) {
            showShortToast(R.string.wa_sdk_password_rule_tips);
            return;
        }
        // A null result stops the sign-up before any request or tracking.
        String graphCode = readGraphCode(graphCodeLayout, graphCodeEdit);
        if (graphCode == null) {
            return;
        }
        // Cancelling the loading dialog cancels only the sign-up request.
        showCancelableLoading(di -> cancelTask(registerTask));
        // Tracked before the request goes out, so a cancelled or failed attempt is counted too.
        LoginTrack.getInstance().ghwInitiatedPlatformLogin(getContext(), "WINGA");
        // extra comes from the base dialog; cmpConfigured is passed with the consent state.
        registerTask = WAUserDao.getInstance().signUpByEmail(email, password, code, graphCode, extra,
                getPresenter().cmpConfigured, new WACallback<WAResult>() {
                    @Override
                    public void onSuccess(int code, String message, WAResult result) {
                        hideLoading();
                        // The e-mail is saved before processLoginResult reads the result, whose
                        // last argument is the text for a failed sign-up.
                        WAUserDao.getInstance().getLoginSession().saveLastEmail(email);
                        processLoginResult(code, message, result, listener, R.string.wa_sdk_register_failed);
                    }

                    @Override
                    public void onError(int code, String message, WAResult result, Throwable throwable) {
                        // Every error is tracked with status "400"; the real code and message go
                        // into the detail text.
                        LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(),
                                "WINGA", "400", "code:" + code + ", message:" + message);
                        hideLoading();
                        // 4054 gets an e-mail-taken message; other codes go to the shared login
                        // error handling.
                        if (code == 4054) {
                            showLongToast(R.string.wa_sdk_email_already_exist);
                        } else {
                            onLoginError(code, message, result, throwable);
                        }
                        // Runs after every error, whichever message was shown.
                        handleGraphCode(code, result, graphCodeLayout, graphCodeEdit, graphCodeImage);
                    }

                    @Override
                    public void onCancel() {
                        hideLoading();
                    }
                });
    }

    public void setListener(LoginCallback listener) {
        this.listener = listener;
    }

    public void setLayoutVisible(boolean visible) {
        registerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void release() {
        // Stops the countdown and both requests before dropping the dialog.
        countDownTimer.cancel();
        hideLoading();
        cancelTask(sendCodeTask);
        cancelTask(registerTask);
        dialog = null;
    }
}
