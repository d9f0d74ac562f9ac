/*
 * Shows a pass guide dialog with one action button. When actionType is 1, the button copies
 * copyContent; any other value opens customer service. The title uses a pass name picked by the
 * publisher flag. The body text depends on isPassUser and actionType. The layout is built in the
 * constructor, the dialog cannot be cancelled, and show and dismiss do nothing when the activity
 * is no longer alive. The callback gets onSuccess(200) each time the dialog is shown.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUiUtils;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

public class PassUserGuideDialog extends Dialog {
    private final int actionType;
    private final WACallback callback;
    private final boolean isPassUser;
    private final String copyContent;

    public PassUserGuideDialog(Activity activity, int actionType, boolean isPassUser, String copyContent, WACallback callback) {
        super(activity, R.style.WASdkWaUiDialogTheme);
        this.actionType = actionType;
        this.callback = callback;
        this.isPassUser = isPassUser;
        this.copyContent = copyContent;
        initLayout();
    }

    private String getPassName() {
        // The pass name is picked from the isF5Publisher online parameter and is used in both the
        // title and the pass-user text.
        boolean alternate = WASdkOnlineParameter.getInstance().isF5Publisher();
        return getContext().getString(alternate ? R.string.wa_sdk_pass_name_f5 : R.string.wa_sdk_pass_name_ghg);
    }

    private void onActionClick() {
        // 1：复制链接，其他：打开客服
        if (actionType == 1) {
            WAUtil.copyText(getContext(), copyContent);
        } else {
            WACscProxy.openAiHelpV2();
        }
        dismiss();
    }

    private void initLayout() {
        setContentView(R.layout.wa_sdk_dialog_pass_user_guide);
        adjustWindowSize();
        bindViews();
        // Back presses and outside touches are ignored. Only the close icon or the action button
        // dismiss the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void bindViews() {
        TextView tvTitle = findViewById(R.id.wa_sdk_tv_title);
        tvTitle.setText(getPassName());
        ImageView ivClose = findViewById(R.id.wa_sdk_iv_close);
        ivClose.setOnClickListener(v -> dismiss());

        TextView tvContent = findViewById(R.id.wa_sdk_tv_content);
        tvContent.setText(getContentText());

        Button btnCopy = findViewById(R.id.wa_sdk_btn_copy_link);
        btnCopy.setText(getActionLabel());
        btnCopy.setOnClickListener(v -> onActionClick());

        setOnShowListener(dialog -> {
            // This fires on showing, not on the action, and fires again on each later show.
            if (callback != null) {
                callback.onSuccess(200, "success", null);
            }
        });
    }

    private void adjustWindowSize() {
        Window dialogWindow = getWindow();
        if (dialogWindow == null) {
            return;
        }

        Resources resources = getContext().getResources();
        float screenWidth = resources.getDisplayMetrics().widthPixels;
        float screenHeight = resources.getDisplayMetrics().heightPixels;
        boolean portrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // The width is 90% of the short side of the screen. A 1080x1920 portrait screen gives 972,
        // and the same device in landscape also gives 972.
        if (portrait) {
            params.width = (int) (screenWidth * 0.9f);
        } else {
            params.width = (int) (screenHeight * 0.9f);
        }
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
    }

    @Override
    public void dismiss() {
        // When the activity is gone, the error is logged and the dialog is not dismissed.
        if (!WAUiUtils.isActivityAlive(getContext())) {
            LogUtil.e(SdkConstants.logTag, "WAPassUserGuideDialog dismiss error: activity is not alive. ");
            return;
        }
        super.dismiss();
    }

    @Override
    public void show() {
        if (!WAUiUtils.isActivityAlive(getContext())) {
            LogUtil.e(SdkConstants.logTag, "WAPassUserGuideDialog show error: activity is not alive. ");
            return;
        }
        super.show();
    }

    private String getContentText() {
        // Only the pass-user text is formatted with the pass name. The other text is used as
        // stored.
        String passUserTips = String.format(getContext().getString(actionType == 1 ? R.string.wa_sdk_check_pass : R.string.wa_sdk_pass_user_support), getPassName());
        String notPassUserTips = getContext().getString(actionType == 1 ? R.string.wa_sdk_join_pass : R.string.wa_sdk_not_pass_user_support);
        return isPassUser ? passUserTips : notPassUserTips;
    }

    private int getActionLabel() {
        return actionType == 1 ? R.string.wa_sdk_copy_the_link : R.string.wa_sdk_settings_customer_services;
    }
}
