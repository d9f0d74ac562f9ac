/*
 * Gives dialog presenters a shared Context for toasts and one tracked loading dialog, plus view
 * helpers. showLoading or showCancelableLoading set the loadingDialog field and hideLoading clears
 * it, so each show should be matched by a hide. Nested helpers throttle clicks, let the IME send
 * or done key press a button, and run a 60-second countdown on a button.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wa.sdk.wa.widget.LoadingDialog;

public abstract class BaseDialogPresenter {

    /**
     * Drops clicks within 1000 ms of the last accepted one, and dropped clicks do not move the
     * window. For example, if a click is accepted at 5000 ms, a click at 5600 is dropped and one
     * at 6100 passes.
     */
    public abstract static class ThrottledClickListener implements View.OnClickListener {
        private long lastClickTime = 0;
        public abstract void onThrottledClick(View v);

        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            onThrottledClick(v);
        }
    }

    private final Context context;
    private LoadingDialog loadingDialog;
    protected class EnterKeyActionListener implements TextView.OnEditorActionListener {

        Button button;

        public EnterKeyActionListener(Button button) {
            this.button = button;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // SEND and DONE both forward to the button. When the button is disabled the method
            // returns false, so the editor keeps its default handling.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // 处理回车事件的逻辑
                if (!button.isEnabled()) {
                    return false;
                }
                button.performClick();
                return true; // 返回 true，表示该事件被消费掉了
            } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (!button.isEnabled()) {
                    return false;
                }
                button.performClick();
                return true;
            }
            return false;
        }
    }

    protected class CodeCountDownTimer extends CountDownTimer {
        private final Button button;

        public CodeCountDownTimer(Button button) {
            // Lasts 60 s, ticking each second once start() is called. Each tick shows the whole
            // seconds left (59999 ms gives "59 s") and keeps the button disabled until onFinish
            // enables it and restores its label.
            super(60000, 1000);
            this.button = button;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            button.setEnabled(false);
            button.setText(millisUntilFinished / 1000L + " s");
        }

        @Override
        public void onFinish() {
            button.setEnabled(true);
            button.setText(R.string.wa_sdk_get_code);
        }
    }

    protected final long timeoutMs = 60000;

    public BaseDialogPresenter(Context context) {
        this.context = context;
    }

    protected void showLongToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    protected void showShortToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }


    protected void showLoading() {
        // Skips if a loading dialog is already showing, so repeated calls do not stack dialogs.
        if (loadingDialog != null && (loadingDialog.isShowing() || context == null)) return;
        loadingDialog = LoadingDialog.showLoadingDialog(context, null);
    }

    protected void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    protected Context getContext() {
        return context;
    }

    protected void showCancelableLoading(DialogInterface.OnCancelListener cancelListener) {
        if (loadingDialog != null && (loadingDialog.isShowing() || context == null)) return;
        loadingDialog = LoadingDialog.showLoadingDialog(context, null, true, false, cancelListener);
    }

    protected void hideLoading() {
        // cancel() also runs any cancel listener given to showCancelableLoading. The field is
        // cleared so the next show creates a fresh dialog.
        if (loadingDialog == null || !loadingDialog.isShowing() || context == null) return;
        loadingDialog.cancel();
        loadingDialog = null;
    }

    protected void cancelTask(AsyncTask task) {
        if (task != null && !task.isCancelled()) {
            // Passing true lets a running background job be interrupted.
            task.cancel(true);
        }
    }
}
