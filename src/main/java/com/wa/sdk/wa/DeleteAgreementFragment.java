/*
 * First page of account deletion: shows the agreement text with the buffer-day count and a link to
 * the protocol page, and requires the checkbox before moving on. Next opens IdentityCheckFragment
 * when WAUserProxy.canCheckIdentity is true; otherwise it applies for deletion at once and, on
 * success, opens DeleteApplySuccessFragment with the apply and delete dates. The protocol URL and
 * day count are read from the online client parameters each time the view is built.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.wa.common.utils.SpannableUtils;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

/**
 * 注销协议页面，条款确认，注销申请
 */
public class DeleteAgreementFragment extends BaseFragment {
    private String deleteProtocolUrl;
    private CheckBox agreeCheckBox;

    public DeleteAgreementFragment() {

    }

    private void onNextClicked() {
        // Leaving the box unchecked only shows a reminder; nothing else happens.
        if (!agreeCheckBox.isChecked()) {
            showToast(R.string.wasdk_ad_agreement_readalert);
            return;
        }
        //如果需要进行身份校验，则显示身份校验页面；否则直接进入申请注销页面提交申请注销
        if (WAUserProxy.canCheckIdentity()) {
            startFragment(IdentityCheckFragment.newInstance());
        } else {
            AccountDeletionManager.getInstance().applyDeletion(new WACallback<WADeleteResult>() {
                @Override
                public void onSuccess(int requestCode, String message, WADeleteResult data) {
                    // The dates from the result are passed on as given, with no null check on
                    // data.
                    startFragment(DeleteApplySuccessFragment.newInstance(data.getApplyDate(), data.getDeleteDate()));
                }

                @Override
                public void onError(int errorCode, String errorMsg, WADeleteResult result, Throwable throwable) {
                    // The raw code and message are shown as they are, e.g. "Error:4001,denied".
                    showMessage("Error:" + errorCode + "," + errorMsg);
                }

                @Override
                public void onCancel() {
                    showToast(R.string.wa_sdk_cancel);
                }
            });
        }
    }

    public static DeleteAgreementFragment newInstance() {
        return new DeleteAgreementFragment();
    }

    private void openProtocol() {
        Context context = getContext();
        String url = deleteProtocolUrl;
        // The URL is captured in bindViews; a detached fragment or an empty URL only logs and
        // opens nothing.
        if (context == null || TextUtils.isEmpty(url)) {
            LogUtil.e(SdkConstants.logTag, "Context:" + context + " url:" + url);
            return;
        }

        WebDialog webDialog =new WebDialog(context);
        // No callback is registered, so the page reports nothing back when closed.
        webDialog.setCallback(null);
        webDialog.showPage(getString(R.string.wasdk_ad_agreement_match1), url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wa_sdk_fragment_deletion_agreement, container, false);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View root) {
        TextView tvDesc1 = root.findViewById(R.id.wa_sdk_tv_content);
        agreeCheckBox = root.findViewById(R.id.wa_sdk_cb_id_read);
        TextView tvIread = root.findViewById(R.id.wa_sdk_tv_i_read);
        TextView tvCancel = root.findViewById(R.id.wa_sdk_tv_cancel);
        TextView tvNext = root.findViewById(R.id.wa_sdk_tv_next);

        WAParameterResult wParam = WASdkOnlineParameter.getInstance().getClientParameter();
        deleteProtocolUrl = wParam.getDeleteAccountProtocolURL();
        int emailBindDataCycle = wParam.getAccountDeleteBufferDays();

        String privacyPolicyStr = getString(R.string.wasdk_ad_agreement_match1);
        // The same day count fills three placeholders of the content string.
        String desc1Str = getString(R.string.wasdk_ad_agreement_content, emailBindDataCycle, emailBindDataCycle, emailBindDataCycle);
        // The count is turned into text so the span helper can locate and color it inside the
        // formatted string.
        String emailBindDataCycleStr = emailBindDataCycle + "";
        SpannableUtils.with(tvDesc1, desc1Str)
                .setClick(privacyPolicyStr, new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        openProtocol();
                    }

                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        // Draws the link red without the default underline.
                        textPaint.setUnderlineText(false);
                        textPaint.setColor(Color.RED);
                    }
                })
                .setColor(emailBindDataCycleStr, Color.RED)
                .complete();

        desc1Str = getString(R.string.wasdk_ad_agreement_haveread);
        SpannableUtils.with(tvIread, desc1Str)
                .setClick(privacyPolicyStr, new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        openProtocol();
                    }

                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        textPaint.setUnderlineText(false);
                        textPaint.setColor(Color.RED);
                    }
                })
                .complete();
        // Cancel only closes this page.
        tvCancel.setOnClickListener(new BaseDialogPresenter.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                finish();
            }
        });
        tvNext.setOnClickListener(new BaseDialogPresenter.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                onNextClicked();
            }
        });
    }
}
