package com.wa.sdk.wa.base;

import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.wa.sdk.wa.BaseFragment;

/**
 * Base of the SDK's screens. Pages (fragments) are stacked in the view whose id a subclass puts
 * in {@link #containerId}; Back goes to the top page, and the screen exits with its last page.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * The view that holds the pages. Set by the subclass before it adds its first page.
     */
    protected int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, createBackPressedCallback());
    }

    /**
     * What Back does. By default it goes to {@link #popBack()}.
     */
    protected OnBackPressedCallback createBackPressedCallback() {
        return new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                popBack();
            }
        };
    }

    /**
     * Shows a page on top of the others; Back or closing it shows the one below again. The tag
     * and the back stack entry carry the same name, so a page can close itself by it.
     */
    public void addFragmentToStack(Fragment fragment) {
        String name = fragment.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(fragment));
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, name)
                .addToBackStack(name)
                .commitAllowingStateLoss();
    }

    /**
     * Back: the top page decides (see {@link BaseFragment#onBackPressed()}); without a page the
     * screen exits.
     */
    public void popBack() {
        Fragment page = containerId == 0 ? null : getSupportFragmentManager().findFragmentById(containerId);
        if (page instanceof BaseFragment) {
            ((BaseFragment) page).onBackPressed();
        } else {
            exit();
        }
    }

    /**
     * Closes the screen; subclasses add their exit animation or broadcast.
     */
    public void exit() {
        finish();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
