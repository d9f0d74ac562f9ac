/*
 * Drives the set-new-password form inside a login dialog. It finds the two password fields and the
 * submit button, and on submit checks the entries before sending the update. The session id, reset
 * token and a flag come from the NewPasswordFormListener, which must be set before submitting and
 * is told when the update succeeds. Only one request is tracked in task, and release hides
 * loading, cancels it and drops the dialog.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.common.utils.LoginEmailLimitHelper;

class SetNewPasswordDialog extends BaseLoginDialog {

    private View root;
    private EditText passwordInput;
    private EditText confirmInput;
    private AsyncTask task;
    private NewPasswordFormListener listener;

    public SetNewPasswordDialog(Dialog dialog) {
        super(dialog, null);
        initViews();
    }

    public void release() {
        hideLoading();
        cancelTask(task);
        dialog = null;
    }

    private void initViews() {
        root = dialog.findViewById(R.id.wa_layout_page_set_new_password);
        passwordInput = dialog.findViewById(R.id.wa_edt_password_1);
        confirmInput = dialog.findViewById(R.id.wa_edt_password_2);
        final Button button = dialog.findViewById(R.id.wa_btn_update_password);
        button.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View v) {
                submitNewPassword();
            }
        });
        // The confirm field's done key presses the update button, so it goes through the same
        // throttled click listener.
        confirmInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        confirmInput.setOnEditorActionListener(new EnterKeyActionListener(button));
    }

    private void submitNewPassword() {
        String password1 = passwordInput.getText().toString();
        String password2 = confirmInput.getText().toString();
        // The match is checked before the password rule, so a mismatched pair reports the mismatch
        // even when both entries are invalid.
        if (!password1.equals(password2)) {
            showShortToast(R.string.wa_sdk_twice_password_not_match);
            return;
        }
        if (!isValidPassword(password1)) {
            showShortToast(R.string.wa_sdk_password_rule_tips);
            return;
        }
        // Expects at least three entries: the session id, the reset token, and "1" to turn the
        // flag on. Any other third value turns the flag off.
        String[] values = listener.getFormValues();
        String sessionId = values[0];
        String resetToken = values[1];
        boolean flag = "1".equals(values[2]);
        // Cancelling the loading dialog cancels the running request.
        showCancelableLoading(di -> cancelTask(task));
        task = WAUserDao.getInstance().updatePassword(null, null, sessionId, password1, resetToken, 3, flag, new WACallback() {
            public void handleSuccess(int code, String message, WAResult waResult) {
                hideLoading();
                LoginEmailLimitHelper helper = new LoginEmailLimitHelper(getContext());
                // A successful update resets the state kept by LoginEmailLimitHelper before the
                // listener is notified.
                helper.reset();
                listener.onPasswordUpdated();
            }

            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onError(int code, String message, Object result, Throwable t) {
                handleError(code, message, (WAResult) result, t);
            }

            @Override
            public void onSuccess(int code, String message, Object result) {
                handleSuccess(code, message, (WAResult) result);
            }

            public void handleError(int code, String message, WAResult waResult, Throwable t) {
                hideLoading();
                // Known codes map to fixed messages: -402 to the network error text, 500 to the
                // server error text, and 4033 to the incorrect verification code text. Any other
                // code shows the code and message formatted into the update-failed text.
                switch (code) {
                    case -402:
                        showShortToast(R.string.wa_sdk_network_error);
                        break;
                    case 500:
                        showShortToast(R.string.wa_sdk_server_error);
                        break;
                    case 4033:
                        showLongToast(R.string.wa_sdk_incorrect_verification_code);
                        break;

                    default:
                        showToast(formatErrorMessage(R.string.wa_sdk_update_password_failed, code, message));
                        break;
                }

            }
        });
    }

    public void setListener(NewPasswordFormListener listener) {
        this.listener = listener;
    }

    /**
     * Both fields are cleared and unfocused whichever way visibility goes, so a reopened form
     * starts empty.
     */
    public void setFormVisible(boolean visible) {
        root.setVisibility(visible ? View.VISIBLE : View.GONE);
        passwordInput.getText().clear();
        confirmInput.getText().clear();
        passwordInput.clearFocus();
        confirmInput.clearFocus();
    }

    public interface NewPasswordFormListener {
        void onPasswordUpdated();
        String[] getFormValues();
    }
}
