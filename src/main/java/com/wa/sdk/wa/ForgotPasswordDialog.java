/*
 * Runs a three-step password reset inside one dialog: step 0 shows the phone panel, step 1 the
 * new-password panel and step 2 the verify panel, and switchStep makes only the current step's
 * panel visible. The constructor builds the layout, creates the panels and wires their listeners,
 * then opens step 0. The phone panel's switch listener moves to step 1, and the reset panel reads
 * its form values from the phone panel with a mode flag added, then moves to step 2 once the
 * password is updated. The close button goes back from step 1 to step 0 and dismisses from steps 0
 * and 2.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ForgotPasswordDialog extends Dialog {

    private VerifyPanel verifyPanel;

    private PhonePanel phonePanel;

    private SetNewPasswordDialog resetPanel;

    private boolean emailMode;
    private int step;

    @Override
    public void dismiss() {
        super.dismiss();
        phonePanel.release();
        resetPanel.release();
        verifyPanel.release();
    }

    public ForgotPasswordDialog(Context context, boolean emailMode) {
        this(context, R.style.WASdkWaUiDialogTheme);
        // The reset listener's getFormValues reads emailMode each time it is called, so the flag
        // decides the mode value sent with the form.
        this.emailMode = emailMode;
        setupDialog();

    }

    private ForgotPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);

    }

    private void bindListeners() {
        findViewById(R.id.wa_sdk_ibtn_close).setOnClickListener(view -> {
            if(step == 1){
                switchStep(0);
            }else{
                dismiss();
            }
        });

        phonePanel = new PhonePanel(this);
        phonePanel.setOnSwitchListener(() -> {
            switchStep(1);
        });

        resetPanel = new SetNewPasswordDialog(this);
        resetPanel.setListener(new SetNewPasswordDialog.NewPasswordFormListener() {
            @Override
            public String[] getFormValues() {

              // Index 2 of the phone panel's values is overwritten with "0", or with "1" in email
              // mode, so the array must hold at least three elements.
              String[] temp = phonePanel.getFormValues();
               temp[2] ="0";
                if(emailMode){
                    temp[2] ="1";
                }
                return temp;
            }

            @Override
            public void onPasswordUpdated() {
                switchStep(2);
            }
        });
        verifyPanel = new VerifyPanel(this);
    }

    private void setupDialog() {
        setContentView(R.layout.wa_sdk_dialog_forgot_password);
        setCanceledOnTouchOutside(false);
        Context context = getContext();
        Resources resources = context.getResources();
        float widthInPx = resources.getDisplayMetrics().widthPixels;
        float heightInPx = resources.getDisplayMetrics().heightPixels;
        boolean isPortrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        // The width is 95% of the screen width in portrait and 95% of the screen height in
        // landscape. For example, 1080 px in portrait gives (int)(1080 * 0.95) = 1026 px.
        if (isPortrait) {
            layoutParams.width = (int) (widthInPx * 0.95f);
        } else {
            layoutParams.width = (int) (heightInPx * 0.95f);
        }
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

        // setContentView must come first because bindListeners looks up the close button in the
        // layout. bindListeners must come before switchStep, which calls methods on the panels it
        // creates.
        bindListeners();

        switchStep(0);
    }

    private void switchStep(int step) {
        this.step = step;
        phonePanel.setFormVisible(step == 0);
        resetPanel.setFormVisible(step == 1);
        verifyPanel.setFormVisible(step == 2);
    }
}
