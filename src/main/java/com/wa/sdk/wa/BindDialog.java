/*
 * The dialog is sized to 95% of the screen's shorter side and ignores touches outside it; the
 * BindEmailDialog panel does the binding. A successful bind sets bound, tells the listener and
 * dismisses. Every way of closing goes through dismiss, which releases the panel and reports a
 * cancel unless a bind happened.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.wa.sdk.user.model.WABindResult;

/**
 * Binds an e-mail and password (a WINGA account) to the signed-in user: the host of
 * BindEmailDialog. Closing it without a bind reports a cancel.
 */
public class BindDialog extends Dialog {

    public interface BindDialogListener {
        void onBindSuccess(int code, String message, WABindResult result);

        void onCancel();
    }

    private final BindEmailDialog bindEmailPanel;
    private BindDialogListener bindListener;
    private boolean bound;

    public BindDialog(Activity activity) {
        super(activity, R.style.WASdkWaUiDialogTheme);
        setContentView(R.layout.wa_sdk_dialog_bind);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // For example, on a 1080 x 2340 px screen the shorter side is 1080, giving a width of 1026
        // px in either orientation.
        layoutParams.width = (int) (Math.min(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels) * 0.95f);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(false);
        // cancel ends in dismiss, which is where the cancel is reported.
        findViewById(R.id.wa_sdk_btn_close_bind).setOnClickListener(v -> cancel());
        bindEmailPanel = new BindEmailDialog(this);
        bindEmailPanel.setBindListener(result -> {
            // Set before dismiss runs, so a successful bind is not also reported as a cancel.
            bound = true;
            if (bindListener != null) {
                bindListener.onBindSuccess(result.getCode(), result.getMessage(), result);
            }
            dismiss();
        });
    }

    public void setBindListener(BindDialogListener bindListener) {
        this.bindListener = bindListener;
    }

    @Override
    public void dismiss() {
        bindEmailPanel.release();
        if (!bound && bindListener != null) {
            bindListener.onCancel();
        }
        // Cleared so a later dismiss reports nothing more to the listener.
        bindListener = null;
        super.dismiss();
    }
}
