/*
 * Collects a name and an ID number and checks them locally. It then runs two server requests in
 * sequence: an identity check and, only if that succeeds, an account deletion request. A loading
 * indicator shown before the first request stays up across both. It is hidden on any cancel or
 * error, and on the final success, which navigates to a page showing the returned apply and delete
 * dates. Failures in either step go through showError.
 */
package com.wa.sdk.wa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WADeleteResult;

public class IdentityCheckFragment extends BaseFragment {

    private EditText nameEdit;
    private EditText idNumberEdit;

    /**
     * Instances come from newInstance; the framework uses this constructor to re-create one.
     */
    public IdentityCheckFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wa_sdk_fragment_identify_check, container, false);
        initViews(rootView);
        return rootView;
    }

    public static IdentityCheckFragment newInstance() {
        IdentityCheckFragment fragment = new IdentityCheckFragment();
        return fragment;
    }

    private void initViews(View rootView) {
        nameEdit = rootView.findViewById(R.id.wa_sdk_edt_name);
        idNumberEdit = rootView.findViewById(R.id.wa_sdk_edt_idnum);
        TextView cancelText = rootView.findViewById(R.id.wa_sdk_tv_cancel);
        TextView nextText = rootView.findViewById(R.id.wa_sdk_tv_next);
        cancelText.setOnClickListener(v -> finishPage());
        nextText.setOnClickListener(v -> submit());
    }

    private void submit() {
        String name = nameEdit.getText().toString().trim();
        LogUtil.d(SdkConstants.logTag, "名字：" + name);
        // The bullet character is swapped for the middle dot before validation, so a name typed
        // with either separator is checked and sent in one form.
        if (name.contains("•")) {
            name = name.replace("•", "·");
            LogUtil.d(SdkConstants.logTag, "名字修改为：" + name);
        }
        if (!RealNameHelper.isValidName(name)) {
            showToast(R.string.wa_sdk_id_card_name_hint);
            return;
        }

        // The name is validated before the ID number is read, so only the first problem found is
        // shown.
        String idNumber = idNumberEdit.getText().toString().trim();
        LogUtil.d(SdkConstants.logTag, "身份证：" + idNumber);
        // An empty ID gets its own prompt, separate from the invalid-format message below.
        if (StringUtil.isEmpty(idNumber)) {
            showToast(R.string.wa_sdk_id_card_number_hint);
            return;
        }
        if (!RealNameHelper.isValidIdCard(idNumber)) {
            showToast(R.string.wa_sdk_id_card_number_invalid);
            return;
        }
        // Shown once for both requests: the identity-check success path does not hide it and
        // passes straight on to requestDeleteAccount.
        showLoading(null, false, false, null);
        AccountDeletionManager.getInstance().checkIdentity(name, idNumber, new WACallback<WAResult>() {
            @Override
            public void onCancel() {
                hideLoading();
                showToast(R.string.wa_sdk_cancel);
            }

            @Override
            public void onError(int code, String message, WAResult data, Throwable throwable) {
                handleFailure(code, message, data, throwable);
            }

            @Override
            public void onSuccess(int code, String message, WAResult data) {
                handleSuccess(code, message, data);
            }

            private void handleFailure(int code, String message, WAResult wAUserResult, Throwable throwable) {
                hideLoading();
                showError(code, message);
            }

            // Leaves the loading indicator visible and starts the deletion request; the identity
            // result itself is not used.
            private void handleSuccess(int code, String message, WAResult userResult) {
                requestDeleteAccount();
            }
        });
    }

    /**
     * Runs only after a successful identity check. On success it passes the apply and delete dates
     * from the result to the next page.
     */
    private void requestDeleteAccount() {
        WAUserProxy.requestDeleteAccount(new WACallback<WADeleteResult>() {
            @Override
            public void onCancel() {
                hideLoading();
                showToast(R.string.wa_sdk_cancel);
            }

            @Override
            public void onError(int code, String message, WADeleteResult data, Throwable throwable) {
                handleFailure(code, message, data, throwable);
            }

            @Override
            public void onSuccess(int code, String message, WADeleteResult data) {
                handleSuccess(code, message, data);
            }

            private void handleFailure(int code, String message, WADeleteResult wAUserResult, Throwable throwable) {
                hideLoading();
                showError(code, message);
            }

            private void handleSuccess(int code, String message, WADeleteResult userResult) {
                hideLoading();
                navigateTo(DeleteApplySuccessFragment.newInstance(userResult.getApplyDate(), userResult.getDeleteDate()));
            }
        });
    }

    protected void showError(int error, String errorMsg) {
        // Code -402 shows a fixed network-error tip. Every other code shows the prefix with the
        // server code and message; for example, code 500 with message busy gives 请求失败(500):busy.
        if (error != -402) {
            showMessage("请求失败(" + error + "):" + errorMsg);
            return;
        }
        showErrorTip(R.string.wa_sdk_network_error);
    }
}
