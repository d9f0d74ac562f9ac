/*
 * Shows a real-name error or freeze message built from its arguments and decides how leaving this
 * screen ends the flow. newErrorInstance packs errorType, authType and the message under fixed
 * keys. bindViews reads them back and builds the text, using CNAuthFailControl for the failure and
 * frozen wording. Both the back and confirm buttons go through onBackPressed, which either
 * finishes with a result code or returns to the previous screen for another try.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.common.utils.CNAuthFailControl;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

/**
 * 实名错误
 */
public class RealNameErrorFragment extends BaseFragment {

    /**
     * Default 3 matches RealNameAuthFragment's default mode; bindViews overwrites it from the
     * arguments.
     */
    private int authType = 3;

    /**
     * 1：认证失败，2：认证冻结，3：登录时实名认证失败
     */
    private int errorType = 0;

    /**
     * 工厂方法，创建认证失败或认证冻结视图
     *
     * @param authType  认证模式
     * @param errorType 错误类型
     * @param tips      错误提示信息
     */
    public static RealNameErrorFragment newErrorInstance(int authType, int errorType, String tips) {
        // These keys must match the ones bindViews reads. tips may be null, and errorType 2 does
        // not use it.
        Bundle args = new Bundle();
        args.putInt("extra_real_name_error_type", errorType);
        args.putInt("authType", authType);
        args.putString("extra_real_name_error_mesage", tips);
        return newInstance(args);
    }

    /**
     * The outcome depends on errorType. Type 3 finishes with the stored server code as the result
     * code. Type 2 finishes, and sets cancelled first when the login flow is forced. Any other
     * type calls goBack so the user can retry. errorType is set in bindViews, so before that it is
     * 0 and back calls goBack.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (errorType == 3) {
            // This key is set only on the 4068/4069 login path in RealNameAuthFragment. If it is
            // missing, getInt returns 0.
            int errCode = getArguments().getInt("extra_real_name_error_code");
            setResultCode(errCode);
            finish();
            return;
        } else if (errorType == 2) {
            // The force setting is read from the online parameters here, not from the arguments.
            int loginRna = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
            if (authType == 1 && CNProtectChecker.isEnableRealNameLoginForce(loginRna)) {
                setResultCode(Activity.RESULT_CANCELED);
            }
            finish();
            return;
        }

        goBack();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Back
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onBackPressed();
        }

        // Confirm button
        else if (R.id.btn_real_name_auth_error_confirm == id) {
            // Confirm behaves exactly like back.
            onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wa_sdk_fragment_real_name_error, container, false);
        bindViews(root);
        return root;
    }

    /**
     * With null args the fragment has no arguments, so bindViews keeps the defaults and the
     * layout's own text.
     */
    public static RealNameErrorFragment newInstance(Bundle args) {
        RealNameErrorFragment fragment = new RealNameErrorFragment();
        if (null != args) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void bindViews(View rootView) {
        ImageButton backButton = rootView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backButton.setImageResource(R.drawable.wa_sdk_back);
        backButton.setOnClickListener(this);

        View confirmButton = rootView.findViewById(R.id.btn_real_name_auth_error_confirm);
        confirmButton.setOnClickListener(this);

        Bundle args = getArguments();
        if (args != null) {
            errorType = args.getInt("extra_real_name_error_type", 0);
            authType = args.getInt("authType", 3);

            String errorMsg = null;
            // Type 1 appends the remaining-tries text to the server message and passes the result
            // to formatFailureTips. Type 2 ignores the message and formats the frozen text. Any
            // other type, including 3, shows the message as given.
            switch (errorType) {
                case 1:
                    errorMsg = args.getString("extra_real_name_error_mesage")
                            + getResources().getString(R.string.wa_sdk_real_name_error_remain_failure_times);
                    final CNAuthFailControl continueAuthControl =
                            CNAuthFailControl.getInstance(getContext(), WASdkProperties.getInstance().getUserId());
                    errorMsg = continueAuthControl.formatFailureTips(errorMsg);
                    break;
                case 2:
                    String sourceText = getResources().getString(R.string.wa_sdk_real_name_error_frozen_auth);
                    final CNAuthFailControl failControl =
                            CNAuthFailControl.getInstance(getContext(), WASdkProperties.getInstance().getUserId());
                    errorMsg = failControl.formatFrozenTips(sourceText);
                    break;

                default:
                    errorMsg = args.getString("extra_real_name_error_mesage");
                    break;
            }

            // An empty message leaves the layout's default text in place.
            if (!StringUtil.isEmpty(errorMsg)) {
                TextView hintText = rootView.findViewById(R.id.tv_real_name_auth_error_msg);
                hintText.setText(errorMsg);
            }
        }
    }
}
