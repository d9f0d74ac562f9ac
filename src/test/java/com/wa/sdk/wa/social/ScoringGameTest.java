package com.wa.sdk.wa.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.RatingBar;

import com.fenvotix.gamesdk.GameSdkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScoringGameTest {

    @Test
    public void scoringGameRunsTheReviewFlowAndTellsTheGameLog() throws Exception {
        GameSession.start();
        GameSdkActivity.scoringGame();
        GameSession.idle();
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) shadowOf(review).getView()).setRating(5);
        review.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameSession.idle();
        assertTrue(ShadowLog.getLogsForTag("GameSdkActivity").stream().anyMatch(log -> log.msg.equals("onSuccess")));
    }
}
