/*
 * Shows a review prompt whose buttons all close the screen through finishWith. The button chooses
 * the result code, and for the rate button the outcome of WAUserProxy.openReview chooses it.
 */
package com.wa.sdk.wa.user.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.wa.R;

/**
 * The in-game review prompt that WASdkUser.openGameReview starts. Its result code tells the
 * choice: 0 not now (also back), 1 feedback to customer service, 2 the store review was done.
 */
public class GameReviewDialogActivity extends Activity {

    private static final int RESULT_REJECT = 0;
    private static final int RESULT_OPEN_AI_HELP = 1;
    private static final int RESULT_REVIEW_COMPLETE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_game_review);
        // Taps outside do not close the prompt, so it ends only through a button or Back.
        setFinishOnTouchOutside(false);
        // Set before any button is pressed, so a finish through Back returns the reject code.
        setResult(RESULT_REJECT);

        View feedback = findViewById(R.id.wa_sdk_btn_game_review_feedback);
        // The feedback button shows only when WACscProxy.isOpenGameReviewAiHelp() is true;
        // otherwise only reject and rate remain.
        feedback.setVisibility(WACscProxy.isOpenGameReviewAiHelp() ? View.VISIBLE : View.GONE);
        feedback.setOnClickListener(v -> {
            WACscProxy.openGameReviewAiHelp();
            finishWith(RESULT_OPEN_AI_HELP);
        });
        findViewById(R.id.wa_sdk_btn_game_review_reject).setOnClickListener(v -> finishWith(RESULT_REJECT));
        findViewById(R.id.wa_sdk_btn_game_review_rate).setOnClickListener(v -> {
            // Disabled at once so a second tap cannot start another review while the first is
            // still running.
            v.setEnabled(false);
            WAUserProxy.openReview(this, new WACallback<Boolean>() {
                @Override
                public void onSuccess(int code, String message, Boolean result) {
                    finishWith(RESULT_REVIEW_COMPLETE);
                }

                @Override
                public void onError(int code, String message, Boolean result, Throwable throwable) {
                    // Error and cancel both give the reject code, so the caller cannot tell a
                    // failed review from a declined one.
                    finishWith(RESULT_REJECT);
                }

                @Override
                public void onCancel() {
                    finishWith(RESULT_REJECT);
                }
            });
        });
    }

    private void finishWith(int resultCode) {
        // The result is set before finish() so it is the one delivered to the caller.
        setResult(resultCode);
        finish();
    }
}
