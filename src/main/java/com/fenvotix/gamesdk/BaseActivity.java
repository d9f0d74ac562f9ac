/*
 * Shows and hides a non-cancelable spinner dialog attached to the game's FragmentActivity. That
 * activity is held through a static weak reference, so setCurrentActivity must be called before
 * any showLoading call.
 */
package com.fenvotix.gamesdk;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.peldenia.ddtank.R;

import java.lang.ref.WeakReference;

public class BaseActivity extends Activity {

    /**
     * Static, so every BaseActivity instance shares one activity; once it is collected, get()
     * returns null and no dialog is shown.
     */
    protected static WeakReference<FragmentActivity> _gameActivity;
    private Dialog progressDialog;

    public static void setCurrentActivity(final FragmentActivity currentActivity) {
        _gameActivity = new WeakReference<FragmentActivity>(currentActivity);
    }


    protected void showLoading() {
        // Dismisses any earlier dialog first, so this instance keeps at most one spinner open.
        hideLoading();
        FragmentActivity activity = _gameActivity.get();
        if (activity == null) {
            return;
        }
        ProgressBar progressBar = new ProgressBar(activity);
        progressDialog = new Dialog(activity, R.style.peldenia_loading_dialog);
        progressDialog.setCancelable(false);
        progressDialog.setContentView(progressBar);
        progressDialog.show();
    }

    protected void showLoading(String message){
        showLoading();
    }

    protected void hideLoading(){
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}
