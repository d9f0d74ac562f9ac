package com.wa.sdk.wa.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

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

@RunWith(RobolectricTestRunner.class)
public class GameReviewTest {

    @Test
    public void gameReviewPromptAnswersEachChoiceAndOpensAtMostThreeTimes() throws Exception {
        GameSession session = GameSession.start().loginAndEnterGame(0);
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
        for (int button : new int[]{R.id.wa_sdk_btn_game_review_rate, R.id.wa_sdk_btn_game_review_feedback,
                R.id.wa_sdk_btn_game_review_reject}) {
            WAUserProxy.openGameReview(session.activity, callback);
            Intent prompt = shadowOf(session.activity).getNextStartedActivity();
            Activity dialog = Robolectric.buildActivity(GameReviewDialogActivity.class, prompt).setup().get();
            dialog.findViewById(button).performClick();
            GameSession.idle();
            if (button == R.id.wa_sdk_btn_game_review_rate) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                GameSession.idle();
            }
            assertTrue(dialog.isFinishing());
            shadowOf(session.activity).receiveResult(prompt, shadowOf(dialog).getResultCode(), null);
        }
        assertEquals(HostActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        WAUserProxy.openGameReview(session.activity, callback);
        assertEquals("reviewed, feedback, reject, error Game Review times limit reached.", answers.toString());
    }
}
