package com.wa.sdk.wa.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wa.sdk.common.utils.WAUiUtils;
import com.wa.sdk.wa.R;

/**
 * A small spinner dialog, with an optional message, shown while a request runs. It is shown only
 * over a live activity; otherwise it is returned unshown.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context, R.style.WASdkLoadingDialogTheme);
        setContentView(R.layout.wa_sdk_dialog_loading);
    }

    /**
     * Not cancelable: the caller dismisses it.
     */
    public static LoadingDialog showLoadingDialog(Context context, String message) {
        return showLoadingDialog(context, message, false, false, null);
    }

    public static LoadingDialog showLoadingDialog(Context context, String message, boolean cancelable,
                                                  boolean cancelOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        TextView messageView = dialog.findViewById(R.id.wa_sdk_tv_loading_message);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setOnCancelListener(cancelListener);
        if (WAUiUtils.isActivityAlive(context)) {
            dialog.show();
        }
        return dialog;
    }
}
