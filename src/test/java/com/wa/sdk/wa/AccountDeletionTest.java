/*
 * Covers account deletion from three sides: the game's delAccount call opening the deletion
 * screen, a refusal and a cancellation, and the reminder shown when logging in to an account
 * pending deletion. GameTestSupport helpers log in as guest, expose the server-side account record
 * and pass a started activity's result back to the game. The game's answer arrives as a lua#N JSON
 * callback string. openDeletionScreen builds the activity the game started and checks its class.
 * answerReminder waits for the reminder alert, checks that it names the delete date and presses a
 * button.
 */
package com.wa.sdk.wa;

import static com.peldenia.ddtank.GameTestSupport.GUEST;
import static com.peldenia.ddtank.GameTestSupport.account;
import static com.peldenia.ddtank.GameTestSupport.await;
import static com.peldenia.ddtank.GameTestSupport.game;
import static com.peldenia.ddtank.GameTestSupport.idle;
import static com.peldenia.ddtank.GameTestSupport.logIn;
import static com.peldenia.ddtank.GameTestSupport.loggedIn;
import static com.peldenia.ddtank.GameTestSupport.openLoginDialog;
import static com.peldenia.ddtank.GameTestSupport.returnResult;
import static com.peldenia.ddtank.GameTestSupport.runStarted;
import static com.peldenia.ddtank.GameTestSupport.startGame;
import static com.peldenia.ddtank.GameTestSupport.tap;
import static com.peldenia.ddtank.GameTestSupport.tapLoginWay;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.peldenia.ddtank.GameTestSupport.Answers;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.wa.user.deletion.ui.WAAccountDeletionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.LoginRoutes;

@RunWith(RobolectricTestRunner.class)
public class AccountDeletionTest {

    @Test
    public void deleteAccountFromTheGameAppliesAndLogsOut() throws Exception {
        Activity activity = loggedIn(GUEST);
        // account is the server's record, so its delete dates show whether the server applied or
        // revoked the deletion.
        LoginRoutes.Account account = account();

        GameSdkActivity.delAccount(7);
        Activity screen = openDeletionScreen(activity);
        // Tapping next before ticking the read box must only raise the agreement toast.
        tap(screen.findViewById(R.id.wa_sdk_tv_next));
        assertEquals(screen.getString(R.string.wasdk_ad_agreement_readalert), ShadowToast.getTextOfLatestToast());

        ((CheckBox) screen.findViewById(R.id.wa_sdk_cb_id_read)).setChecked(true);
        tap(screen.findViewById(R.id.wa_sdk_tv_next));
        // The finish button appears only on the step after the request, so waiting for it waits
        // for the server's answer.
        waitUntil(() -> screen.findViewById(R.id.wa_sdk_tv_finish) != null);
        assertFalse(account.deleteDate.isEmpty());
        String dates = ((TextView) screen.findViewById(R.id.wa_sdk_tv_content2)).getText().toString();
        // The confirmation text must quote both the apply date and the delete date the server
        // stored.
        assertTrue(dates, dates.contains(account.deleteApplyDate) && dates.contains(account.deleteDate));

        tap(screen.findViewById(R.id.wa_sdk_tv_finish));
        // The delAccount callback is awaited only after the screen's result has been passed back
        // to the game's activity.
        returnResult(activity, screen);
        await("lua#7({\"respMethod\":\"delAccount\",\"code\":0,\"retObj\":\"success\"})");
        assertFalse(WASdkProperties.getInstance().isLogin());
    }

    @Test
    public void deletionWithoutLoginFailsAndLeavingTheScreenCancels() throws Exception {
        Activity activity = startGame();
        GameSdkActivity.delAccount(5);
        // Without a login, the call answers code 400 with the not-login message.
        await("lua#5({\"respMethod\":\"delAccount\",\"code\":400,\"retObj\":\"user not login\"})");

        logIn(activity, GUEST);
        GameSdkActivity.delAccount(6);
        Activity screen = openDeletionScreen(activity);
        // Back does not leave the screen: only its buttons do
        screen.onBackPressed();
        // Back must leave the screen open, so leaving goes through the cancel button.
        assertFalse(screen.isFinishing());
        tap(screen.findViewById(R.id.wa_sdk_tv_cancel));
        returnResult(activity, screen);
        // Cancel reports code -1 and leaves both the login and the server record untouched, as
        // checked next.
        await("lua#6({\"respMethod\":\"delAccount\",\"code\":-1,\"retObj\":\"Cancel\"})");
        assertTrue(WASdkProperties.getInstance().isLogin());
        assertTrue(account().deleteDate.isEmpty());
    }

    @Test
    public void loggingInToAnAccountPendingDeletionRemindsAndContinuingRevokes() throws Exception {
        loggedIn(GUEST);
        LoginRoutes.Account account = account();
        Answers<WADeleteResult> applied = new Answers<>();
        // Applying through the proxy and then logging out sets up an account pending deletion for
        // the login below.
        WAUserProxy.requestDeleteAccount(applied);
        waitUntil(() -> applied.last() != null);
        assertEquals(account.deleteDate, applied.data.getDeleteDate());
        game().logout();
        assertFalse(WASdkProperties.getInstance().isLogin());

        // closing the reminder fails the login; continuing revokes the deletion and logs in
        Dialog login = openLoginDialog();
        tapLoginWay(login, GUEST);
        // The negative button closes the reminder: the login dialog stays open, no login happens
        // and the delete date is kept.
        answerReminder(account.deleteDate, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(login.isShowing());
        assertFalse(WASdkProperties.getInstance().isLogin());
        assertFalse(account.deleteDate.isEmpty());

        tapLoginWay(login, GUEST);
        // The positive button continues: the server clears the delete date and the same user id
        // ends up logged in.
        answerReminder(account.deleteDate, AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> WASdkProperties.getInstance().isLogin());
        assertEquals(account.userId, WASdkProperties.getInstance().getUserId());
        assertTrue(account.deleteDate.isEmpty());
    }

    /** The deletion screen that the game's delAccount started, as Android would create it. */
    private static Activity openDeletionScreen(Activity activity) throws Exception {
        // Robolectric records started intents without launching them, so the screen is built here
        // from what the game started.
        Activity screen = runStarted(activity);
        assertEquals(WAAccountDeletionActivity.class, screen.getClass());
        return screen;
    }

    /** Waits for the pending-deletion reminder, checks it names the delete date and taps a button. */
    private static void answerReminder(String deleteDate, int button) throws Exception {
        // Both checks are needed because the latest alert may be an older one already dismissed.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(reminder).getMessage().toString().contains(deleteDate));
        reminder.getButton(button).performClick();
        // idle runs the work the click posted before the caller checks its effect.
        idle();
    }
}
