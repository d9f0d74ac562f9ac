/*
 * Shows a warning page with a back button and two actions: one opens the account switch page and
 * the other opens the bind page, each with a from-mark of 1 in its arguments. The change button
 * starts disabled behind a five-second countdown. The countdown runs on a Timer thread and posts
 * each tick to the UI thread. The timer is cancelled when the count reaches zero or when the view
 * is destroyed. Both actions close this page before navigating onward.
 */
package com.wa.sdk.wa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class AccountChangeWarningFragment extends BaseFragment {

    private Button changeAccountButton;
    private Button bindAccountButton;
    private Timer countdownTimer;
    /**
     * Remaining countdown in milliseconds; reset to 5000 each time the countdown starts and
     * lowered by 1000 on every tick.
     */
    private int countdownMillis = 5000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_change_warning, container, false);
        initViews(rootView);
        return rootView;
    }

    public static AccountChangeWarningFragment newInstance(Bundle args) {
        AccountChangeWarningFragment fragment = new AccountChangeWarningFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View rootView) {
        ImageButton backButton = rootView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backButton.setImageResource(R.drawable.wa_sdk_back);
        backButton.setOnClickListener(this);
        TextView titleText = rootView.findViewById(R.id.tv_cn_user_titlebar_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.wa_sdk_warning);
        View logoImg = rootView.findViewById(R.id.iv_cn_user_titlebar_logo);
        logoImg.setVisibility(View.GONE);
        changeAccountButton = rootView.findViewById(R.id.btn_account_change_go_change);
        changeAccountButton.setOnClickListener(this);
        bindAccountButton = rootView.findViewById(R.id.btn_account_change_go_bind);
        bindAccountButton.setOnClickListener(this);
        // The countdown starts as part of view setup, so each newly created view begins it again
        // from five.
        startCountdown();
    }

    private void openBindPage() {
        closeCurrentPage();
        Bundle args = new Bundle();
        args.putInt("account_bind_page_from_mark", 1);
        navigateTo(AccountBindPage.newInstance(args));
    }

    private void openSwitchPage() {
        closeCurrentPage();
        Bundle args = new Bundle();
        args.putInt("account_switch_page_from_mark", 1);
        navigateTo(AccountSwitchPage.newInstance(args));
    }

    private void startCountdown() {
        changeAccountButton.setEnabled(false);
        changeAccountButton.setBackgroundColor(resolveColor(R.color.wa_sdk_user_manager_btn_disable_color));
        // The label is read before any countdown suffix is added, so it can be restored exactly
        // when the count ends.
        final String label = changeAccountButton.getText().toString();
        countdownMillis = 5000;
        countdownTimer = new Timer();
        // The first tick fires at once, then one fires every 1000 ms. Trace: 5000 shows label(5),
        // then 4000 shows (4), and so on down to 1000 showing (1); the sixth tick, about five
        // seconds in, sees 0, restores the label and the enabled look, and cancels the timer.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Tests for exactly 0. The value still drops to -1000 after this branch,
                        // but the timer has been cancelled, so no later tick reads it.
                        if (countdownMillis == 0) {
                            changeAccountButton.setText(label);
                            changeAccountButton.setEnabled(true);
                            changeAccountButton.setBackgroundResource(R.drawable.wa_sdk_selector_btn_cn_user);
                            countdownTimer.cancel();
                        } else {
                            changeAccountButton.setText(label + "(" + countdownMillis/1000 + ")");
                        }
                        countdownMillis -= 1000;
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    public void goBack() {
        super.goBack();
        closeCurrentPage();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            goBack();
            return;
        }
        if (R.id.btn_account_change_go_change == id) {
            openSwitchPage();
            return;
        }
        if (R.id.btn_account_change_go_bind == id) {
            openBindPage();
            return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is null only if the view was never set up; cancelling it stops ticks from
        // touching the buttons of a destroyed view.
        if (null != countdownTimer) {
            countdownTimer.cancel();
        }
    }
}
