package com.wa.sdk.wa;

import static com.wa.sdk.wa.social.GameSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.wa.social.GameSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import server.LoginRoutes;

@RunWith(RobolectricTestRunner.class)
public class DeletionLoginReminderTest {

    /** Waits for the pending-deletion reminder, checks it names the delete date and taps a button. */
    private static void clickReminder(String deleteDate, int button) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(reminder).getMessage().toString().contains(deleteDate));
        reminder.getButton(button).performClick();
        GameSession.idle();
    }

    @Test
    public void loggingInToAnAccountPendingDeletionRemindsAndContinuingRevokes() throws Exception {
        GameSession session = GameSession.start().loginAndEnterGame(0);
        LoginRoutes.Account account = LoginRoutes.account(WASdkProperties.getInstance().getUserId());
        GameSession.Outcome<WADeleteResult> applied = new GameSession.Outcome<>();
        WAUserProxy.requestDeleteAccount(applied);
        waitFor(() -> applied.text != null);
        assertEquals(account.deleteDate, applied.data.getDeleteDate());
        session.game().logout();
        assertFalse(WASdkProperties.getInstance().isLogin());

        // closing the reminder fails the login; continuing revokes the deletion and logs in
        Dialog login = session.tapLoginWay(0);
        clickReminder(account.deleteDate, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(login.isShowing());
        assertFalse(WASdkProperties.getInstance().isLogin());
        assertFalse(account.deleteDate.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewGroup) login.findViewById(R.id.wa_recv_third_login)).getChildAt(0).performClick();
        clickReminder(account.deleteDate, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> WASdkProperties.getInstance().isLogin());
        assertEquals(account.userId, WASdkProperties.getInstance().getUserId());
        assertTrue(account.deleteDate.isEmpty());
    }
}
