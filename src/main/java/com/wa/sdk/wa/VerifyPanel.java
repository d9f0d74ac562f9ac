package com.wa.sdk.wa;

import android.app.Dialog;
import android.view.View;

/**
 * Last step of the password reset: tells that the password was changed; its button closes the
 * reset dialog, back to the login.
 */
class VerifyPanel extends BaseLoginDialog {

    private final View root;

    public VerifyPanel(Dialog dialog) {
        super(dialog, null);
        root = findViewById(R.id.wa_layout_page_password_updated);
        findViewById(R.id.wa_btn_password_updated_ok).setOnClickListener(v -> {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        });
    }

    public void setFormVisible(boolean visible) {
        root.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void release() {
        dialog = null;
    }
}
