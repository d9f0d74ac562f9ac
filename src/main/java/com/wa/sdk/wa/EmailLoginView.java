/*
 * Runs an e-mail and password sign-in behind a fixed chain of checks: consent, the freeze from
 * LoginEmailLimitHelper, e-mail format, password rule, then an optional graph code. The request
 * goes through WAUserDao.signIn. Its task is kept in loginTask so the loading cancel and release()
 * can abort it. Success resets the failure counter, stores the e-mail for the next prefill, and
 * passes the result through handleLoginResult to the listener. Failure counts toward the freeze
 * only for three specific codes, then refreshes the graph code state.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.common.utils.LoginEmailLimitHelper;
import com.wa.sdk.wa.user.WALoginSession;

/**
 * E-mail and password tab of the WINGA login dialog, with the links to sign up and to reset a
 * forgotten password. Wrong passwords are counted by LoginEmailLimitHelper, which freezes the
 * e-mail login for a while after too many.
 */
public class EmailLoginView extends BaseLoginDialog {

    /**
     * onRegister comes from the sign-up link. onLoginResult is only reached through
     * handleLoginResult after a successful sign-in.
     */
    public interface EmailLoginListener {
        void onRegister();

        void onLoginResult(int code, String message, WALoginResult result);
    }

    private View emailLayout;
    private EditText emailEdit;
    private EditText passwordEdit;
    private View graphCodeLayout;
    private ImageView graphCodeImage;
    private EditText graphCodeEdit;
    /**
     * Replaced on each attempt; only the latest task can be cancelled.
     */
    private AsyncTask loginTask;
    private EmailLoginListener listener;
    private final LoginEmailLimitHelper limitHelper;

    public EmailLoginView(Dialog dialog, ConsentFlags flags) {
        super(dialog, flags);
        // Created before initViews, because doLogin relies on it once the button is wired.
        limitHelper = new LoginEmailLimitHelper(getContext());
        initViews();
    }

    private void initViews() {
        emailLayout = findViewById(R.id.wa_layout_email_login);
        emailEdit = (EditText) findViewById(R.id.wa_edt_login_email);
        // Prefilled with the e-mail saved by the last successful sign-in.
        emailEdit.setText(WAUserDao.getInstance().getLoginSession().getLastEmail());
        passwordEdit = (EditText) findViewById(R.id.wa_edt_login_password);
        graphCodeLayout = findViewById(R.id.wa_item_graph_code_email_login);
        graphCodeImage = (ImageView) findViewById(R.id.wa_iv_graph_code_email_login);
        graphCodeEdit = (EditText) findViewById(R.id.wa_edt_graph_code_email_login);
        Button loginBtn = (Button) findViewById(R.id.wa_btn_login_email);
        loginBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                doLogin();
            }
        });
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordEdit.setOnEditorActionListener(new EnterKeyActionListener(loginBtn));
        findViewById(R.id.wa_btn_go_register).setOnClickListener(v -> {
            if (listener != null) {
                listener.onRegister();
            }
        });
        findViewById(R.id.wa_btn_forgot_password).setOnClickListener(
                v -> new ForgotPasswordDialog(getContext(), true).show());
    }

    private void doLogin() {
        // Each check returns before any request is made. The consent check comes first, so nothing
        // else is validated until the policy is agreed.
        if (!getPresenter().cmpEnabled) {
            showShortToast(R.string.please_agree_to_the_policy_first);
            return;
        }
        if (limitHelper.isFrozen()) {
            limitHelper.showOverTips();
            return;
        }
        // Only the e-mail is trimmed. Spaces in the password are kept and sent.
        final String email = emailEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (!isValidEmail(email)) {
            showShortToast(R.string.wa_sdk_please_input_correct_email);
            return;
        }
        if (!isValidPassword(password)) {
            showShortToast(R.string.wa_sdk_password_rule_tips);
            return;
        }
        String graphCode = readGraphCode(graphCodeLayout, graphCodeEdit);
        // A null graph code ends the attempt here without a request or a loading dialog.
        if (graphCode == null) {
            return;
        }
        // The lambda reads loginTask when the dialog is cancelled, so it sees the task assigned
        // just below, not the previous one.
        showCancelableLoading(di -> cancelTask(loginTask));
        LoginTrack.getInstance().ghwInitiatedPlatformLogin(getContext(), "WINGA");
        loginTask = WAUserDao.getInstance().signIn(email, password, null, graphCode, extra,
                getPresenter().cmpConfigured, new WACallback<WAResult>() {
                    @Override
                    public void onSuccess(int code, String message, WAResult result) {
                        hideLoading();
                        // Resetting before forwarding the result clears the failure count even if
                        // the listener closes this view.
                        limitHelper.reset();
                        WALoginSession loginSession = WAUserDao.getInstance().getLoginSession();
                        loginSession.saveLastEmail(email);
                        handleLoginResult(code, message, result, (c, m, r) -> {
                            if (listener != null) {
                                listener.onLoginResult(c, m, r);
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String message, WAResult result, Throwable throwable) {
                        LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(),
                                "WINGA", "400", "code:" + code + ", message:" + message);
                        hideLoading();
                        onLoginError(code, message, result, throwable);
                        // Only codes 4036, 4057 and 4058 count toward the freeze. Any other error
                        // leaves the counter unchanged.
                        if (code == 4036 || code == 4057 || code == 4058) {
                            limitHelper.recordFailureTimes();
                        }
                        // Runs after the failure is recorded, so the graph code field reflects
                        // this error's result.
                        handleGraphCode(code, result, graphCodeLayout, graphCodeEdit, graphCodeImage);
                    }

                    @Override
                    public void onCancel() {
                        // A cancel is tracked as -100 and counts as no failure.
                        LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "-100");
                        hideLoading();
                    }
                });
    }

    public void setListener(EmailLoginListener listener) {
        this.listener = listener;
    }

    public void setLayoutVisible(boolean visible) {
        // GONE, not INVISIBLE, so the hidden tab takes no space in the layout.
        emailLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void release() {
        hideLoading();
        cancelTask(loginTask);
        // Clears the inherited dialog reference after the task is cancelled.
        dialog = null;
    }
}
