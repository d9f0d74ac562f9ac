/*
 * Shows the account-deletion flow in a window sized to 90% of the screen in portrait and 95% in
 * landscape. On a fresh launch the first page is DeleteAgreementFragment. onCreate enables
 * edge-to-edge, inflates the layout, sets the inherited containerId and sizes the window before
 * adding the page. The size is recomputed on each configuration change. A registered back callback
 * consumes back presses, so system back does not close the window.
 */
package com.wa.sdk.wa.user.deletion.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;

import com.wa.sdk.common.utils.WAUiUtils;
import com.wa.sdk.wa.DeleteAgreementFragment;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;

public class WAAccountDeletionActivity extends BaseActivity {
    /**
     * Both sides scale by the same factor, so a 1080x2400 portrait screen gives a 972x2160 window.
     */
    private void updateWindowSize(int orientation) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9f);
            layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.9f);
        } else {
            layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95f);
            layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95f);
        }
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void exit() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWindowSize(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WAUiUtils.enableEdge2Edge(this);

        setContentView(R.layout.wa_sdk_activity_account_deletion);

        containerId = R.id.wa_sdk_fl_container;
        // The initial size comes from the current orientation, because onConfigurationChanged only
        // covers later changes.
        updateWindowSize(getResources().getConfiguration().orientation);

        if (savedInstanceState == null) {
            addFragmentToStack(DeleteAgreementFragment.newInstance());
        }
        // The callback is enabled and bound to this activity's lifecycle, and it does nothing, so
        // back presses never reach the default finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // do nothing
            }
        });

        WAUiUtils.setInsetsFullScreen(getWindow(), null);
    }
}
