package com.wa.sdk.wa.user.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;

/**
 * Asks the user to agree to the user agreement and privacy policy: agreeing ends with RESULT_OK
 * (remembered, so later calls end at once with "isNotShowUi"), refusing with result 1, Back with
 * RESULT_CANCELED.
 */
public class CNAgreementDialogActivity extends BaseActivity {

    private static final String KEY_AGREED = "sp_key_cn_agreement_agreed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WASharedPrefHelper prefs = WASharedPrefHelper.newInstance(this, "wa_sdk_config");
        if (prefs.getBoolean(KEY_AGREED, false)) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("isNotShowUi", true));
            exit();
            return;
        }
        setContentView(R.layout.wa_sdk_activity_cn_agreement);
        findViewById(R.id.wa_sdk_btn_cn_agreement_agree).setOnClickListener(v -> {
            prefs.saveBoolean(KEY_AGREED, true);
            setResult(Activity.RESULT_OK);
            exit();
        });
        findViewById(R.id.wa_sdk_btn_cn_agreement_refuse).setOnClickListener(v -> {
            setResult(Activity.RESULT_FIRST_USER);
            exit();
        });
    }
}
