/*
 * Mobile-number login panel: a phone number with a country dialing code, a code sent to the phone,
 * and an optional graph code. The chosen DialingCodeBean is kept as flagImage's tag, and both
 * sendVerificationCode and doLogin read it from there. The list comes from IntlDialingCodeUtils,
 * and the default is the login session's last flag. sendVerificationCode starts a countdown on the
 * send button and requests a code. doLogin validates the inputs, shows a cancelable loading, and
 * signs in through WAUserDao with MobileLoginCallback. On success that callback saves the mobile
 * and flag, then hands the result to the listener. release stops the timer and both requests.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.wa.common.utils.IntlDialingCodeUtils;
import com.wa.sdk.wa.user.WALoginSession;

import java.util.ArrayList;
import java.util.List;

public class MobileLoginView extends BaseLoginDialog {

    private final List dialingCodes = new ArrayList();
    private ImageView flagImage;
    private EditText mobileEdit;
    private EditText codeEdit;
    private View graphCodeLayout;
    private ImageView graphCodeImage;
    private EditText graphCodeEdit;
    private AsyncTask sendCodeTask;
    private AsyncTask loginTask;

    private CountDownTimer countDownTimer;

    private MobileLoginListener listener;
    private View mobileLayout;

    public MobileLoginView(Dialog dialog, ConsentFlags flags) {
        super(dialog, flags);
        // The list must be filled before initViews, which reads it for the default flag and the
        // popup.
        dialingCodes.addAll(IntlDialingCodeUtils.initDialingCodeData(getContext()));
        initViews();
    }

    private void initViews() {
        mobileLayout = findViewById(R.id.wa_layout_mobile_login);

        WALoginSession loginSession = WAUserDao.getInstance().getLoginSession();
        String lastMobile = loginSession.getLastMobile();
        DialingCodeBean lastUsedFlag = loginSession.getLastFlagBean();
        // With no saved flag and an empty list, the tag stays null, and both send and login return
        // silently.
        if (lastUsedFlag == null && dialingCodes.size() > 0) {
            lastUsedFlag = (DialingCodeBean) dialingCodes.get(0);
        }
        flagImage = (ImageView) findViewById(R.id.wa_iv_country_flag);
        // The arrow's selected state tracks whether the popup is open. It is cleared on selection
        // and on dismiss.
        View arrowIcon = findViewById(R.id.iv_arrow);
        if (lastUsedFlag != null) {
            flagImage.setImageResource(IntlDialingCodeUtils.getFlagResId(getContext(),
                    lastUsedFlag.getIso2Code()));
            flagImage.setTag(lastUsedFlag);
        }

        // 区号选择
        View countryFlagSelect = findViewById(R.id.wa_btn_dialing_code);
        countryFlagSelect.setOnClickListener(new BaseDialogPresenter.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ViewGroup parent = ((ViewGroup) countryFlagSelect.getParent());
                // The popup is as wide as the selector's parent and is shown below the selector.
                final DialingCodePopup dialingCodePopup = new DialingCodePopup(getContext(),
                        dialingCodes, parent.getWidth());
                dialingCodePopup.setOnItemSelectedListener(((dialingCodeBean, flagResId) -> {
                    flagImage.setImageResource(flagResId);
                    // The tag, not the image, is what send and login read.
                    flagImage.setTag(dialingCodeBean);
                    arrowIcon.setSelected(false);
                }));
                dialingCodePopup.setOnDismissListener(() -> arrowIcon.setSelected(false));
                dialingCodePopup.setOutsideTouchable(true);
                dialingCodePopup.showBelow(countryFlagSelect, parent);
                arrowIcon.setSelected(true);
            }
        });

        mobileEdit = (EditText) findViewById(R.id.wa_edt_login_mobile);
        // Prefilled with the mobile saved by MobileLoginCallback after the last successful login.
        mobileEdit.setText(lastMobile);

        codeEdit = (EditText) findViewById(R.id.wa_edt_code_mobile_login);
        Button sendCodeBtn = (Button) findViewById(R.id.wa_btn_send_code_mobile_login);
        sendCodeBtn.setOnClickListener(new BaseDialogPresenter.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                sendVerificationCode();
            }
        });

        graphCodeLayout = findViewById(R.id.wa_item_graph_code_mobile_login);
        graphCodeImage = (ImageView) findViewById(R.id.wa_iv_graph_code_mobile_login);
        graphCodeEdit = (EditText) findViewById(R.id.wa_edt_graph_code_mobile_login);

        Button loginBtn = (Button) findViewById(R.id.wa_btn_login_mobile);
        loginBtn.setOnClickListener(new BaseDialogPresenter.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                doLogin();
            }
        });
        // The mobile field's IME action is tied to the send-code button and the code field's to
        // the login button.
        mobileEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mobileEdit.setOnEditorActionListener(new BaseDialogPresenter.EnterKeyActionListener(sendCodeBtn));
        codeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        codeEdit.setOnEditorActionListener(new BaseDialogPresenter.EnterKeyActionListener(loginBtn));
        // Bound to the send button and started on each send request.
        countDownTimer = new BaseDialogPresenter.CodeCountDownTimer(sendCodeBtn);
    }

    private void doLogin() {
        // Login is refused with a toast until the presenter's cmpEnabled flag is set. This check
        // comes before any input is read.
        if (!getPresenter().cmpEnabled) {
            showShortToast(R.string.please_agree_to_the_policy_first);
            return;
        }
        final String mobile = mobileEdit.getText().toString().trim();
        // Despite the name, this holds the verification code, which must pass the six-digit check.
        final String password = codeEdit.getText().toString().trim();
        final DialingCodeBean flagBean = (DialingCodeBean) flagImage.getTag();
        if (flagBean == null) {
            return;
        }
        final String dialingCode = flagBean.getDialCode();

        LogUtil.d(SdkConstants.logTag, "区号：" + dialingCode + "，手机号：" + mobile);

        if (!isValidNumber(mobile)) {
            showShortToast(R.string.wa_sdk_please_input_correct_mobile);
            return;
        }

        // Checks run in this order: dialing code, mobile, code, then graph code. Only the first
        // failure is shown.
        if (!isSixDigitCode(password)) {
            showShortToast(R.string.wa_sdk_Please_input_correct_verification_code);
            return;
        }

        String graphCode = "";
        // A graph code is required only while its layout is visible. handleGraphCode receives that
        // layout after a failed login.
        if (graphCodeLayout.getVisibility() == View.VISIBLE) {
            graphCode = graphCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(graphCode)) {
                showShortToast(R.string.wa_sdk_please_input_correct_graph_code);
                return;
            }
        }
        // Cancelling the loading cancels the sign-in task.
        showCancelableLoading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelTask(loginTask);
            }
        });

        boolean needGuardianConfirm = getPresenter().cmpConfigured;
        LoginTrack.getInstance().ghwInitiatedPlatformLogin(getContext(), "WINGA");
        // The dialing code and mobile are joined with no separator to form the account argument.
        loginTask = WAUserDao.getInstance().signIn(dialingCode + mobile, null, password,
                graphCode, extra, needGuardianConfirm, new MobileLoginCallback(mobile, flagBean));
    }

    private void sendVerificationCode() {
        DialingCodeBean dialingCode = ((DialingCodeBean) flagImage.getTag());
        if (dialingCode == null) {
            return;
        }

        String dialingCodeStr = dialingCode.getDialCode();
        String mobile = mobileEdit.getText().toString().trim();
        if (!isValidNumber(mobile)) {
            showShortToast(R.string.wa_sdk_please_input_correct_mobile);
            return;
        }

        // The countdown starts before the request. On error or cancel it is cancelled and onFinish
        // is called by hand, because CountDownTimer.cancel does not call onFinish.
        countDownTimer.start();
        sendCodeTask = WAUserDao.getInstance().sendMobileValidateCode(dialingCodeStr + mobile,
                8, new WACallback() {
                    @Override
                    public void onSuccess(int code, String message, Object result) {
                        handleSuccess(code, message, (WAResult) result);
                    }

                    @Override
                    public void onError(int code, String message, Object result, Throwable throwable) {
                        handleError(code, message, (WAResult) result, throwable);
                    }

                    public void handleSuccess(int code, String message, WAResult result) {
                        showShortToast(R.string.wa_sdk_verification_code_has_sent_to_phone);
                        // 焦点聚焦到验证码输入框
                        codeEdit.setFocusable(true);
                        codeEdit.requestFocus();
                    }

                    public void handleError(int code, String message, WAResult result, Throwable throwable) {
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
     * Stops the countdown, hides the loading, cancels both requests and clears the dialog field.
     */
    public void release() {
        countDownTimer.cancel();
        hideLoading();
        cancelTask(sendCodeTask);
        cancelTask(loginTask);
        dialog = null;
    }

    public void setListener(MobileLoginListener listener) {
        this.listener = listener;
    }

    public void setLayoutVisible(boolean visible) {
        mobileLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The mobile and flag captured at request time are the ones saved on success, even if the
     * fields change while the request runs.
     */
    private class MobileLoginCallback implements WACallback {

        private final String mobile;
        private final DialingCodeBean dialingCode;

        MobileLoginCallback(String mobile, DialingCodeBean dialingCode) {
            this.mobile = mobile;
            this.dialingCode = dialingCode;
        }

        @Override
        public void onSuccess(int code, String message, Object result) {
            handleSuccess(code, message, (WAResult) result);
        }

        @Override
        public void onError(int code, String message, Object result, Throwable throwable) {
            handleError(code, message, (WAResult) result, throwable);
        }

        public void handleSuccess(int code, String message, WAResult result) {
            hideLoading();
            WALoginSession loginSession = WAUserDao.getInstance().getLoginSession();
            loginSession.saveLastMobile(mobile);
            loginSession.saveLastFlag(dialingCode);
            handleLoginResult(code, message, result, listener);
        }

        public void handleError(int code, String message, WAResult result, Throwable throwable) {
            // A failed login is tracked with "400" plus the code and message. A cancel is tracked
            // with "-100".
            LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(),
                    "WINGA", "400", "code:" + code + ", message:" + message);
            hideLoading();
            onLoginError(code, message, result, throwable);
            // The graph-code views are handed over after the error is reported. Their visibility
            // decides whether doLogin requires a graph code next time.
            handleGraphCode(code, result, graphCodeLayout, graphCodeEdit, graphCodeImage);
        }

        @Override
        public void onCancel() {
            LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(),
                    "WINGA", "-100");
            hideLoading();
        }
    }

    /**
     * Adds nothing to LoginCallback.
     */
    public interface MobileLoginListener extends LoginCallback {
    }

}
