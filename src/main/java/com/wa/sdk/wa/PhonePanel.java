/*
 * Runs the first page of the e-mail password reset inside a dialog: the send button asks for a
 * code for the typed address, and the next button checks address and code locally, then with the
 * server. The OnSwitchListener is told to move on only after the server accepts the code, and
 * getFormValues lets the next step read what was entered. One field, task, holds whichever request
 * ran last, so release or the loading dialog's cancel can stop it. release stops the countdown,
 * hides loading, cancels that task and drops the dialog.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

/**
 * First step of the password reset: the account's e-mail and the code sent to it. The code is
 * checked with the server before the listener moves on to the new-password step.
 */
class PhonePanel extends BaseLoginDialog {

    /** sendType of the code that resets a password (the reset itself is optType 3). */
    private static final int SEND_TYPE_RESET_PASSWORD = 3;

    /**
     * Called once the server accepts the code; with no listener set, a correct code only hides the
     * loading.
     */
    public interface OnSwitchListener {
        void onSwitch();
    }

    private View root;
    private EditText accountEdit;
    private EditText codeEdit;
    private CountDownTimer countDownTimer;
    /**
     * Shared by sendCode and checkCode, so a new request replaces the reference to the previous
     * one and only the latest can be cancelled.
     */
    private AsyncTask task;
    private OnSwitchListener switchListener;

    public PhonePanel(Dialog dialog) {
        // No ConsentFlags are passed, unlike RegisterView, and checkCode makes no consent check.
        super(dialog, null);
        root = findViewById(R.id.wa_layout_page_forgot_account);
        accountEdit = (EditText) findViewById(R.id.wa_edt_forgot_email);
        codeEdit = (EditText) findViewById(R.id.wa_edt_forgot_code);
        Button sendCodeBtn = (Button) findViewById(R.id.wa_btn_send_code_forgot);
        sendCodeBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                sendCode();
            }
        });
        findViewById(R.id.wa_btn_forgot_next).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                checkCode();
            }
        });
        // Tied to the send button; handed to sendEmailCode on each send and cancelled in release.
        countDownTimer = new CodeCountDownTimer(sendCodeBtn);
    }

    private void sendCode() {
        task = sendEmailCode(accountEdit, SEND_TYPE_RESET_PASSWORD, countDownTimer, codeEdit);
    }

    private void checkCode() {
        String email = accountEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // Both checks run before any request: the address first, then a six-digit code, each with
        // its own toast.
        if (!isValidEmail(email)) {
            showShortToast(R.string.wa_sdk_please_input_correct_email);
            return;
        }
        if (!isSixDigitCode(code)) {
            showShortToast(R.string.wa_sdk_Please_input_correct_verification_code);
            return;
        }
        // Cancelling the loading dialog cancels the request held in task.
        showCancelableLoading(di -> cancelTask(task));
        // Uses the same SEND_TYPE_RESET_PASSWORD as sendCode, with no phone number (null); the
        // returned request replaces task.
        task = WAUserDao.getInstance().sendValidateCode(null, email, code, "", SEND_TYPE_RESET_PASSWORD, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int resultCode, String message, WAResult result) {
                hideLoading();
                if (switchListener != null) {
                    switchListener.onSwitch();
                }
            }

            @Override
            public void onError(int resultCode, String message, WAResult result, Throwable throwable) {
                hideLoading();
                // 4033 gets its own wrong-code message; every other error goes to onSendCodeError,
                // the handler for failed code requests.
                if (resultCode == 4033) {
                    showLongToast(R.string.wa_sdk_incorrect_verification_code);
                } else {
                    onSendCodeError(resultCode, message, result, throwable);
                }
            }

            @Override
            public void onCancel() {
                hideLoading();
            }
        });
    }

    /**
     * The e-mail, the checked code, and a third entry that the dialog fills in.
     */
    public String[] getFormValues() {
        // The third entry is always empty here.
        return new String[]{accountEdit.getText().toString().trim(), codeEdit.getText().toString().trim(), ""};
    }

    public void setOnSwitchListener(OnSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public void setFormVisible(boolean visible) {
        root.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void release() {
        countDownTimer.cancel();
        hideLoading();
        cancelTask(task);
        // The dialog is cleared only after hideLoading and cancelTask, which run while it is still
        // set.
        dialog = null;
    }
}
