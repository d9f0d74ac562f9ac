package com.wa.sdk.wa.user.cn;

import android.os.Bundle;

import com.wa.sdk.wa.R;
import com.wa.sdk.wa.RealNameAuthFragment;
import com.wa.sdk.wa.base.BaseActivity;

/**
 * The China user dialogs: the real-name verification (dialog type 2), which takes the intent's
 * extras as its arguments and ends with its result.
 */
public class CNUserDialogActivity extends BaseActivity {

    public static final String EXTRA_DIALOG_TYPE = "extra_dialog_type";
    public static final int DIALOG_TYPE_REAL_NAME = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_cn_account);
        containerId = R.id.wa_sdk_fl_cn_account_container;
        if (getIntent().getIntExtra(EXTRA_DIALOG_TYPE, 0) == DIALOG_TYPE_REAL_NAME) {
            if (savedInstanceState == null) {
                addFragmentToStack(RealNameAuthFragment.newInstance(getIntent().getExtras()));
            }
        } else {
            exit();
        }
    }
}
