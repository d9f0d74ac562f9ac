/*
 * Resets the password of a mobile-number account with two requests through WAUserDao: one click
 * asks the server to send an SMS code, another submits the number, the code and the new password.
 * onCreateView binds the three fields and both buttons to this fragment, and onClick tells the
 * clicks apart by view id. The number is read and trimmed on every click, and each request first
 * passes it through validatePhone. Both requests report to a ResultCallback given the text to show
 * on success, and that text also decides whether the page closes.
 */
package com.wa.sdk.wa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;

/**
 * Sets a new password for a mobile-number account: a code sent by SMS proves the number, then the
 * new password (6 to 16 characters with letters and digits) replaces the old one.
 */
public class PasswordUpdateFragment extends InputValidationFragment {

    /** The send type of the code and the kind of password change: a reset by SMS code. */
    private static final int TYPE_RESET_PASSWORD = 3;

    /**
     * Set in onCreateView and read by onClick on every click.
     */
    private EditText mobileEdit, codeEdit, passwordEdit;

    /**
     * The arguments go through setArguments, so the fragment's saved state carries them.
     */
    public static PasswordUpdateFragment newInstance(Bundle args) {
        PasswordUpdateFragment fragment = new PasswordUpdateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wa_sdk_fragment_password_update, container, false);
        setupTitleBar(root, R.string.wa_sdk_update_password);
        mobileEdit = root.findViewById(R.id.et_password_update_mobile);
        codeEdit = root.findViewById(R.id.et_password_update_code);
        passwordEdit = root.findViewById(R.id.et_password_update_pwd);
        setupPasswordEdit(passwordEdit);
        // Both buttons share this fragment as listener; onClick branches on their ids.
        root.findViewById(R.id.btn_password_update_get_code).setOnClickListener(this);
        root.findViewById(R.id.btn_password_update_submit).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String mobile = mobileEdit.getText().toString().trim();
        // Going back comes first and needs no valid number.
        if (id == R.id.ibtn_cn_user_titlebar_back) {
            goBack();
        } else if (id == R.id.btn_password_update_get_code && validatePhone(mobile)) {
            // No loading is shown for the code request, yet its callback still calls hideLoading.
            WAUserDao.getInstance().sendMobileValidateCode(mobile, TYPE_RESET_PASSWORD, new ResultCallback(R.string.wa_sdk_verification_code_sent));
        } else if (id == R.id.btn_password_update_submit && validatePhone(mobile)) {
            String code = codeEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString();
            // The code is only checked for being empty here; the server judges it.
            // checkPasswordStrength must return 0 for the password to be accepted, and any other
            // value shows the strength tip.
            if (StringUtil.isEmpty(code)) {
                showShortToast(R.string.wa_sdk_validate_code_is_empty);
            } else if (checkPasswordStrength(password) != 0) {
                showShortToast(R.string.wa_sdk_password_strength_tips);
            } else {
                showLoading(null, false, false, null);
                // The number goes in both of the first two arguments and no old password (null) is
                // sent; the SMS code with TYPE_RESET_PASSWORD authorises the change.
                WAUserDao.getInstance().updatePassword(mobile, mobile, null, password, code, TYPE_RESET_PASSWORD, false,
                        new ResultCallback(R.string.wa_sdk_password_updated));
            }
        }
    }

    /**
     * Shows the success text (after a password change, back to the login page) or the error.
     */
    private class ResultCallback implements WACallback<Object> {
        /**
         * A string resource id, shown on success and compared there to decide whether to leave the
         * page.
         */
        private final int successText;

        ResultCallback(int successText) {
            this.successText = successText;
        }

        @Override
        public void onSuccess(int code, String message, Object result) {
            hideLoading();
            showToast(successText);
            // Only the password-update callback closes the page; after a code is sent the user
            // stays to type it in.
            if (successText == R.string.wa_sdk_password_updated) {
                goBack();
            }
        }

        @Override
        public void onError(int code, String message, Object result, Throwable throwable) {
            hideLoading();
            // -402 is shown as a fixed network-error message; any other error shows the server's
            // message text.
            if (code == -402) {
                showErrorMessage(R.string.wa_sdk_network_error);
            } else {
                showErrorText(message);
            }
        }

        @Override
        public void onCancel() {
            // A cancel only hides the loading, with no message.
            hideLoading();
        }
    }
}
