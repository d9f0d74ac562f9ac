package com.wa.sdk.wa;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;

/**
 * Sends a verification code by SMS and starts the countdown on the button that asked for it; one
 * countdown runs at a time.
 */
public class VerificationCodeManager {

    private static final VerificationCodeManager INSTANCE = new VerificationCodeManager();

    private boolean countdownActive = false;

    private VerificationCodeManager() {
    }

    public static VerificationCodeManager getInstance() {
        return INSTANCE;
    }

    public boolean isCountdownActive() {
        return countdownActive;
    }

    public void setCountdownActive(boolean countdownActive) {
        this.countdownActive = countdownActive;
    }

    /**
     * Sends the code; once the server sent it, the handler gets message {@code what} with arg1 the
     * seconds and obj the button, and counts down from there. Returns the request, or null when
     * none went out (a countdown runs, or the number is empty).
     */
    public AsyncTask startCountdown(final Activity activity, final Handler handler, final Button button,
                                    int sendType, String mobile, final int what, final int seconds) {
        if (countdownActive) {
            return null;
        }
        if (StringUtil.isEmpty(mobile)) {
            Toast.makeText(activity, R.string.wa_sdk_mobile_is_empty, Toast.LENGTH_SHORT).show();
            return null;
        }
        countdownActive = true;
        button.setEnabled(false);
        return WAUserDao.getInstance().sendMobileValidateCode(mobile, sendType, new WACallback() {
            @Override
            public void onSuccess(int code, String message, Object result) {
                Message msg = handler.obtainMessage(what, seconds, 0);
                msg.obj = button;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(int code, String message, Object result, Throwable throwable) {
                stop();
                Toast.makeText(activity, code == -402 ? activity.getString(R.string.wa_sdk_network_error) : message,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                stop();
            }

            private void stop() {
                countdownActive = false;
                button.setEnabled(true);
            }
        });
    }
}
