/*
 * Adds no behavior to the platform Dialog: each of the three constructors passes its arguments
 * unchanged to the matching Dialog constructor.
 */
package com.garveria.permission.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class PermissionDialog extends Dialog {
    public PermissionDialog(Context context) {
        super(context);
    }

    public PermissionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PermissionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
