package com.wa.sdk.wa;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The page that binds a mobile number to the guest account just logged in: the account login
 * page, whose sign-in by mobile number then binds the guest to it.
 */
public final class BindMobileIntents {

    private BindMobileIntents() {
    }

    public static Fragment createArguments(Bundle args) {
        args.putBoolean("extra_enable_cache", true);
        return AccountLoginFragment.newInstance(args);
    }
}
