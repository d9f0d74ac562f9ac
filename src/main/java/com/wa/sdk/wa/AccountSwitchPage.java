package com.wa.sdk.wa;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The page that switches to another account: the list of login ways, whose login ends the screen
 * with the new login result ("extra_login_result_data").
 */
public final class AccountSwitchPage {

    private AccountSwitchPage() {
    }

    public static Fragment newInstance(Bundle args) {
        return LoginWayFragment.newInstance(args);
    }
}
