/*
 * Shared base for the SDK's account dialogs. It wraps a Dialog, finds views inside it, checks
 * typed input with regular expressions, sends e-mail codes and turns server error codes into
 * toasts. Subclasses pass a request's WAResult to handleLoginResult or processLoginResult, which
 * parses the data as a login result for "WINGA", posts a tracking event, and calls the
 * LoginCallback only when parsing succeeds. handleGraphCode decodes a Base64 picture code from a
 * response into a Bitmap, and showGraphCode then shows or hides the picture-code row. The Dialog
 * and the ConsentFlags presenter are set once in the constructor.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.ToastUtils;
import com.wa.sdk.common.utils.WAUiUtils;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.model.WALoginResult;

import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class BaseLoginDialog extends BaseDialogPresenter {

    protected Dialog dialog;
    private ConsentFlags presenter;
    /**
     * Empty string until setExtra replaces it.
     */
    protected String extra;


    public BaseLoginDialog(Dialog dialog, ConsentFlags presenter) {
        // The context comes from the dialog, so a null dialog throws NullPointerException here
        // before any field is set.
        super(dialog.getContext());
        this.extra = "";
        this.dialog = dialog;
        this.presenter = presenter;
    }

    /**
     * Receives the request's code and message plus the parsed login result; it is called only
     * after parsing succeeds.
     */
    protected interface LoginCallback {
        void onLoginResult(int code, String message, WALoginResult loginResult);
    }

    /**
     * 统一的登录处理
     */
    protected void handleLoginResult(int code, String message, WAResult result, LoginCallback callback) {
        // Uses the generic login-failed text as the toast when parsing fails; callers needing
        // another text, such as a registration page, call processLoginResult directly.
        processLoginResult(code, message, result, callback, R.string.wa_sdk_login_failed);
    }


    /**
     * 处理登录错误
     */
    protected void onLoginError(int errorCode, String errorMsg, WAResult result, Throwable throwable) {
        // -402 and 4033 get long toasts with fixed texts; 4036, 4057 and 4058 share the
        // wrong-account-or-password text with the code appended, e.g. "<text> (4057)"; any other
        // code goes through formatErrorMessage with the login-failed prefix. result and throwable
        // are not read.
        switch (errorCode) {
            case -402:
                showLongToast(R.string.wa_sdk_network_error);
                break;
            case 4033:
                showLongToast(R.string.wa_sdk_incorrect_verification_code);
                break;
            case 4036:
            case 4057:
            case 4058:
                showToast(getStringById(R.string.wa_sdk_incorrect_account_or_password)
                        + " (" + errorCode + ")");
                break;

            default:
                String info = formatErrorMessage(R.string.wa_sdk_login_failed, errorCode, errorMsg);
                showToast(info);
                break;
        }
    }

    protected View findViewById(int resId) {
        // Looks up through the stored dialog, so it throws NullPointerException once a subclass
        // has set dialog to null.
        return dialog.findViewById(resId);
    }

    protected String getStringById(int resId) {
        // Falls back to the SDK's application context when this presenter has none; only when both
        // are null does it log and return "", so callers get an empty prefix instead of an
        // exception.
        Context context = getContext() != null ? getContext()
                : WASdkProperties.getInstance().getApplicationContext();
        if (context == null) {
            LogUtil.e(SdkConstants.logTag, "get string context is null");
            return "";
        }
        return context.getString(resId);
    }


    protected boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    protected boolean isSixDigitCode(String code) {
        // Exactly six digits with nothing around them: "012345" passes, "12345" and " 123456"
        // fail, and a null code throws.
        String regex = "^\\d{6}$";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(code).matches();
    }

    public void setExtra(String extra) {
        // No null check; null is stored as given.
        this.extra = extra;
    }

    /**
     * Sends a code of the given sendType to the e-mail typed in emailEdit. The send button's
     * countdown runs until the code is sent, and stops if sending fails. Null for an invalid
     * e-mail.
     */
    protected AsyncTask sendEmailCode(EditText emailEdit, int sendType, final CountDownTimer countDownTimer, final EditText codeEdit) {
        // The address is trimmed before validation, so surrounding spaces never fail the check or
        // reach the server.
        String email = emailEdit.getText().toString().trim();
        if (!isValidEmail(email)) {
            showShortToast(R.string.wa_sdk_please_input_correct_email);
            return null;
        }
        // The countdown starts before the request so the button is held during the wait; both
        // failure paths cancel it and call onFinish directly, restoring the button at once instead
        // of when the countdown would have run out.
        countDownTimer.start();
        // The returned task lets the caller cancel the request later.
        return WAUserDao.getInstance().sendEmailValidateCode(email, sendType, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String message, WAResult result) {
                showShortToast(R.string.wa_sdk_verification_code_has_sent_to_email);
                codeEdit.requestFocus();
            }

            @Override
            public void onError(int code, String message, WAResult result, Throwable throwable) {
                countDownTimer.cancel();
                countDownTimer.onFinish();
                onSendCodeError(code, message, result, throwable);
            }

            @Override
            public void onCancel() {
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        });
    }

    /**
     * The picture code typed in graphEdit: "" while its row is hidden, null (after a toast) when
     * the row shows and nothing is typed.
     */
    protected String readGraphCode(View graphLayout, EditText graphEdit) {
        // Any hidden state (GONE or INVISIBLE) means no picture code is required, and "" is
        // returned for the request.
        if (graphLayout.getVisibility() != View.VISIBLE) {
            return "";
        }
        String graphCode = graphEdit.getText().toString().trim();
        if (TextUtils.isEmpty(graphCode)) {
            showShortToast(R.string.wa_sdk_please_input_correct_graph_code);
            // Callers must treat null as "stop": the user has already been told to type the code.
            return null;
        }
        return graphCode;
    }


    /**
     * 处理登录(注册)结果 返回
     */
    protected void processLoginResult(int code, String message, WAResult result, LoginCallback callback, int errorMsgResId) {
        // A missing result fails before parsing and is tracked with status "-1" and the code and
        // message as detail.
        if (result == null) {
            LogUtil.e(SdkConstants.logTag, "Login failed, result is null: " + message);
            showShortToast(errorMsgResId);
            //track
            LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "-1", "result is null. code:" + code + ", message:" + message);
            return;
        }

        WAUserDao waUserDao = WAUserDao.getInstance();
        // getData is cast to String, so non-string data throws ClassCastException here.
        WALoginResult loginResult = waUserDao.parseLoginResult("WINGA", (String) result.getData());
        // A parse failure is tracked with "-1"; success is tracked with "200" before the callback,
        // so with a null callback success is only tracked.
        if (loginResult == null) {
            LogUtil.e(SdkConstants.logTag, "Login failed, loginResult is null: " + message);
            showShortToast(errorMsgResId);
            //track
            LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "-1", "loginResult is null. code:" + code + ", message:" + message);
        } else {
            //track
            LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "200");

            if (callback != null) {
                callback.onLoginResult(code, message, loginResult);
            }
        }
    }


    /**
     * 处理发验证码错误
     */
    protected void onSendCodeError(int errorCode, String errorMsg, WAResult result, Throwable throwable) {
        // Differs from onLoginError: -402 gets a short toast here, 4032, 4054 and 500 get their
        // own texts, and any other code is formatted with the send-failed prefix.
        switch (errorCode) {
            case -402:
                showShortToast(R.string.wa_sdk_network_error);
                break;
            case 4032:
                showLongToast(R.string.wa_sdk_invalid_mobile);
                break;
            case 4054:
                showLongToast(R.string.wa_sdk_email_already_exist);
                break;
            case 500:
                showShortToast(R.string.wa_sdk_server_error);
                break;
            default:
                String info = formatErrorMessage(R.string.wa_sdk_verification_code_send_fail, errorCode, errorMsg);
                showToast(info);
                break;
        }
    }

    protected boolean isValidEmail(String text) {
        String regex = "^[A-Za-z0-9]+([-_.][A-Za-z0-9]+)*@([A-Za-z0-9]+[-.])+[A-Za-z0-9]{2,5}$";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(text).matches();
    }

    protected boolean isValidNumber(String text) {
        // One to fifteen digits: "" and a sixteen-digit string both fail.
        String regex = "^\\d{1,15}$";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(text).matches();
    }

    protected boolean isValidPassword(String password) {
        // Six to twenty printable ASCII characters with no space, so "abc 123" fails and "abc!123"
        // passes.
        String regex = "^[\\x21-\\x7E]{6,20}$";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(password).matches();
    }

    protected ConsentFlags getPresenter() {
        return presenter;
    }

    /**
     * 提示登录错误
     */
    public static void showLoginError(int errorCode, String errorMsg) {
        // Static form of onLoginError usable without a dialog: same codes and texts, but every
        // toast is long and strings come from WAUiUtils; the default message has the same shape as
        // formatErrorMessage.
        switch (errorCode) {
            case -402:
                ToastUtils.showLongToast(R.string.wa_sdk_network_error);
                break;
            case 4033:
                ToastUtils.showLongToast(R.string.wa_sdk_incorrect_verification_code);
                break;
            case 4036:
            case 4057:
            case 4058:
                ToastUtils.showLongToast(WAUiUtils.getString(R.string.wa_sdk_incorrect_account_or_password)
                        + " (" + errorCode + ")");
                break;

            default:
                String msg = WAUiUtils.getString(R.string.wa_sdk_login_failed)
                        + "(" + errorCode + ")"
                        + (TextUtils.isEmpty(errorMsg) ? "" : (":" + errorMsg));
                ToastUtils.showLongToast(msg);
                break;
        }
    }

    /**
     * 处理验证码
     */
    protected void handleGraphCode(int code, WAResult result, View root, EditText etCode, ImageView ivCode) {
        // The data must be a non-empty JSON string; without a "graphCode" key the row is left
        // unchanged.
        if (result != null && !TextUtils.isEmpty((CharSequence) result.getData())) {
            try {
                JSONObject json = new JSONObject((String) result.getData());
                if (json.has("graphCode")) {
                    String graphCode = json.optString("graphCode");
                    LogUtil.d("WA_INTERFACE_5.3.0", "graph code : " + graphCode);
                    // Invalid Base64 throws and is caught below; bytes that are not an image make
                    // decodeByteArray return null, and showGraphCode then hides the row.
                    byte[] bitmapArray = Base64.decode(graphCode, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                    showGraphCode(root, etCode, ivCode, bitmap);
                }
            } catch (Exception e) {
                LogUtil.e(SdkConstants.logTag, "handle graph code error:" + LogUtil.getStackTrace(e));
            }

        } else {
            LogUtil.v("WA_INTERFACE_5.3.0", "handle graph code ignore - null result: " + result);
        }
    }

    /**
     * 显示验证码
     */
    protected void showGraphCode(View root, EditText etCode, ImageView ivCode, Bitmap bitmap) {
        if (null != root && null != etCode && null != ivCode) {
            // Skips all changes when the activity hosting root is no longer alive.
            if (!WAUiUtils.isActivityAlive(root.getContext())) {
                LogUtil.w("WA_INTERFACE_5.3.0", "set graph code error - activity not alive. ");
                return;
            }
            // A non-null bitmap shows the row and a null one hides it, so readGraphCode then stops
            // asking for a code.
            root.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
            // Clears previously typed text so an answer to the old picture is not sent with the
            // new one.
            etCode.getText().clear();
            ivCode.setImageBitmap(bitmap);
        } else {
            LogUtil.w("WA_INTERFACE_5.3.0", "set graph code error - null view: " + root + ", " + ivCode + ", " + root);
        }
    }

    /**
     * 处理绑定错误
     */
    protected void onBindError(int errorCode, String errorMsg, WAResult result, Throwable throwable) {
        // 4033 gets a long toast and the other listed codes short ones; any other code is
        // formatted with the bind-failed prefix.
        switch (errorCode) {
            case -402:
                showShortToast(R.string.wa_sdk_network_error);
                break;
            case 4054:
                showShortToast(R.string.wa_sdk_email_already_exist);
                break;
            case 4033:
                showLongToast(R.string.wa_sdk_incorrect_verification_code);
                break;
            case 500:
                showShortToast(R.string.wa_sdk_server_error);
                break;
            case 4031:
                showShortToast(R.string.wa_sdk_mobile_already_exist);
                break;
            case 4037:
                showShortToast(R.string.wa_sdk_invalid_user_information);
                break;
            default:
                showToast(formatErrorMessage(R.string.wa_sdk_bind_account_failed, errorCode, errorMsg));
                break;
        }
    }

    protected String formatErrorMessage(int messageResId, int errorCode, String errorMsg) {
        // Example: prefix "P", code 5001, message "timeout" gives "P(5001):timeout"; a null or
        // empty message gives "P(5001)".
        return getStringById(messageResId)
                + "(" + errorCode + ")"
                + (TextUtils.isEmpty(errorMsg) ? "" : (":" + errorMsg));
    }
}
