/*
 * Implements the WAICmp consent hooks by forwarding each call unchanged to the shared DidomiCmp
 * singleton, keeping no state of its own.
 */
package com.wa.sdk.wa.cmp;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.wa.sdk.cmp.WAICmp;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.wa.DidomiCmp;

public class WASdkCmp extends WAICmp {


    @Override
    public void initialize(Activity activity) {
        DidomiCmp.getInstance().initialize(activity);
    }

    @Override
    public void showPreferences(FragmentActivity activity) {
        DidomiCmp.getInstance().showPreferences(activity);
    }

    @Override
    public void checkPreferences(WACallback<Boolean> callback) {
        // The preferences check reports whatever checkGdprApplicable returns.
        DidomiCmp.getInstance().checkGdprApplicable(callback);
    }

}
