/*
 * Starts the game, opens the privacy preferences dialog through GameSdkActivity.openConsent, turns
 * off the first listed vendor and confirms, then checks that the AppsFlyer log tag recorded a
 * consent update of false.
 */
package com.wa.sdk.wa.social;

import static com.peldenia.ddtank.GameTestSupport.idle;
import static com.peldenia.ddtank.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.wa.sdk.common.utils.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OpenConsentTest {

    @Test
    public void openConsentShowsThePreferencesAndHandsTheChoiceToAppsFlyer() throws Exception {
        startGame();
        // Debug mode is on before the dialog opens, so the AppsFlyer consent line that the last
        // assertion searches for can reach the log.
        LogUtil.setDebugMode(true);
        GameSdkActivity.openConsent();
        // Runs the main looper's due work so the dialog is really shown before
        // getLatestAlertDialog reads it.
        idle();
        AlertDialog preferences = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Privacy preferences", shadowOf(preferences).getTitle());
        // no law asks for consent here, so both vendors start enabled: the user turns "google" off
        shadowOf(preferences).clickOnItem(0);
        preferences.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the confirm click posted before the log is searched.
        idle();
        assertTrue(ShadowLog.getLogsForTag("WASDK_APPSFLYER").stream()
                .anyMatch(log -> log.msg.equals("AppsFlyer updateConsent ... false")));
    }
}
