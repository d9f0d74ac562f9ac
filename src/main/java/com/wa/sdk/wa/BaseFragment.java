package com.wa.sdk.wa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.widget.LoadingDialog;

/**
 * Base of the SDK's pages. A page lives in a {@link BaseActivity}'s container, one above the
 * other: it opens the next page, closes itself, or ends the whole screen with a result. Messages
 * show as toasts or dialogs, and one loading dialog at a time.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    private LoadingDialog loadingDialog;

    @Override
    public void onClick(View v) {
    }

    /**
     * Back on this page (the host sends it here). By default the page goes back.
     */
    public void onBackPressed() {
        goBack();
    }

    /**
     * Back to the page below; on the last page the screen closes.
     */
    public void goBack() {
        closeCurrentPage();
    }

    public void close() {
        closeCurrentPage();
    }

    public void finishPage() {
        closeCurrentPage();
    }

    /**
     * Removes this page (a second call for the same page does nothing); the last page closes the
     * screen.
     */
    public void closeCurrentPage() {
        if (!isAdded()) {
            return;
        }
        FragmentManager manager = getParentFragmentManager();
        if (manager.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            manager.popBackStack(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Shows the next page above this one.
     */
    public void navigateTo(Fragment fragment) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addFragmentToStack(fragment);
        }
    }

    public void startFragment(Fragment fragment) {
        navigateTo(fragment);
    }

    public void receiveFragment(Fragment fragment) {
        navigateTo(fragment);
    }

    public void showFragment(Fragment fragment) {
        navigateTo(fragment);
    }

    /**
     * Ends the whole screen, with the result set before.
     */
    public void finish() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).exit();
        } else if (activity != null) {
            activity.finish();
        }
    }

    public void finishActivity() {
        finish();
    }

    public void finishFlow() {
        finish();
    }

    public void setResultCode(int resultCode) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(resultCode);
        }
    }

    public void setResult(int resultCode) {
        setResultCode(resultCode);
    }

    public void setResult(int resultCode, Intent data) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(resultCode, data);
        }
    }

    public void showToast(int resId) {
        Context context = getContext();
        if (context != null) {
            showMessage(context.getText(resId));
        }
    }

    public void showShortToast(int resId) {
        showToast(resId);
    }

    public void showMessage(int resId) {
        showToast(resId);
    }

    public void showErrorMessage(int resId) {
        showToast(resId);
    }

    public void showErrorTip(int resId) {
        showToast(resId);
    }

    public void showErrorText(String text) {
        showMessage(text);
    }

    public void showMessage(CharSequence text) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A message that stays until the user confirms it.
     */
    public void showMessageDialog(String message) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    public void showTipDialog(String message) {
        showMessageDialog(message);
    }

    public void showLoadingDialog(String message, boolean cancelable, boolean cancelOnTouchOutside,
                                  DialogInterface.OnCancelListener cancelListener) {
        dismissLoadingDialog();
        Activity activity = getActivity();
        if (activity != null) {
            loadingDialog = LoadingDialog.showLoadingDialog(activity, message, cancelable, cancelOnTouchOutside, cancelListener);
        }
    }

    public void showLoading(String message, boolean cancelable, boolean cancelOnTouchOutside,
                            DialogInterface.OnCancelListener cancelListener) {
        showLoadingDialog(message, cancelable, cancelOnTouchOutside, cancelListener);
    }

    /**
     * A loading dialog that the user may cancel.
     */
    public void showLoading(String message, DialogInterface.OnCancelListener cancelListener) {
        showLoadingDialog(message, true, false, cancelListener);
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    public void dismissProgress() {
        dismissLoadingDialog();
    }

    public void cancelTask(AsyncTask task) {
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    /**
     * Hides what is typed in a password field.
     */
    public void setupPasswordEdit(EditText editText) {
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * The title bar of the China account pages: back (to this page's onClick) and the title, no
     * logo.
     */
    public void setupTitleBar(View root, int titleResId) {
        ImageButton backButton = root.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backButton.setImageResource(R.drawable.wa_sdk_back);
        backButton.setOnClickListener(this);
        ((TextView) root.findViewById(R.id.tv_cn_user_titlebar_title)).setText(titleResId);
        root.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);
    }

    public int resolveColor(int colorResId) {
        return getResources().getColor(colorResId, null);
    }
}
