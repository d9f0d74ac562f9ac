package com.wa.sdk.wa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Tells the user that the game now runs with the account just logged in.
 */
public class AccountChangedDialog extends AlertDialog {

    public AccountChangedDialog(Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.wa_sdk_account_changed));
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
    }
}
