/*
 * Tests two ways of rating the game. scoringGame shows an alert with a rating bar; rating it five
 * and confirming must log onSuccess under the GameSdkActivity tag. The review prompt is opened
 * three times, once for each of its buttons, and each choice must reach the callback in order,
 * while a fourth open must fail with the times-limit error. Each round builds the prompt activity
 * from the intent the game activity started, then feeds the prompt's result code back to the game
 * activity as the system would.
 */
package com.wa.sdk.wa.social;

import static com.peldenia.ddtank.GameTestSupport.GUEST;
import static com.peldenia.ddtank.GameTestSupport.idle;
import static com.peldenia.ddtank.GameTestSupport.loggedIn;
import static com.peldenia.ddtank.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RatingBar;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAGameReviewCallback;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.ui.activity.GameReviewDialogActivity;

import net.aihelp.ui.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Rating the game: the game's scoringGame, and the SDK's game review prompt. */
@RunWith(RobolectricTestRunner.class)
public class GameReviewTest {

    @Test
    public void scoringGameRunsTheReviewFlowAndTellsTheGameLog() throws Exception {
        startGame();
        GameSdkActivity.scoringGame();
        idle();
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) shadowOf(review).getView()).setRating(5);
        review.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowLog.getLogsForTag("GameSdkActivity").stream().anyMatch(log -> log.msg.equals("onSuccess")));
    }

    @Test
    public void gameReviewPromptAnswersEachChoiceAndOpensAtMostThreeTimes() throws Exception {
        Activity activity = loggedIn(GUEST);
        StringBuilder answers = new StringBuilder();
        WAGameReviewCallback callback = new WAGameReviewCallback() {
            @Override
            public void onError(int code, String message) {
                answers.append("error ").append(message);
            }

            @Override
            public void onReject() {
                answers.append("reject, ");
            }

            @Override
            public void onOpenAiHelp() {
                answers.append("feedback, ");
            }

            @Override
            public void onReviewComplete() {
                answers.append("reviewed, ");
            }
        };
        // The buttons run in this order, so the answers must read reviewed, feedback, reject.
        for (int button : new int[]{R.id.wa_sdk_btn_game_review_rate, R.id.wa_sdk_btn_game_review_feedback,
                R.id.wa_sdk_btn_game_review_reject}) {
            WAUserProxy.openGameReview(activity, callback);
            Intent prompt = shadowOf(activity).getNextStartedActivity();
            Activity dialog = Robolectric.buildActivity(GameReviewDialogActivity.class, prompt).setup().get();
            dialog.findViewById(button).performClick();
            idle();
            // Rating opens a further alert, whose negative button is pressed before the prompt is
            // checked.
            if (button == R.id.wa_sdk_btn_game_review_rate) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                idle();
            }
            assertTrue(dialog.isFinishing());
            // Hands the prompt's result to the game activity, as the system would when the prompt
            // closes.
            shadowOf(activity).receiveResult(prompt, shadowOf(dialog).getResultCode(), null);
        }
        // The feedback choice started AIHelp's HostActivity; reading it from the application's
        // queue confirms that launch.
        assertEquals(HostActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        // The fourth open is asserted without waiting, so its onError is expected before the call
        // returns.
        WAUserProxy.openGameReview(activity, callback);
        assertEquals("reviewed, feedback, reject, error Game Review times limit reached.", answers.toString());
    }
}
