package com.wa.sdk.wa;

import static com.wa.sdk.wa.social.GameSession.received;
import static com.wa.sdk.wa.social.GameSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.social.GameSession;
import com.wa.sdk.wa.user.deletion.ui.WAAccountDeletionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.LoginRoutes;

@RunWith(RobolectricTestRunner.class)
public class AccountDeletionTest {

    /** The deletion screen that the game's delAccount started, as Android would create it. */
    static Activity openDeletionScreen(GameSession session) {
        Intent intent = shadowOf(session.activity).peekNextStartedActivityForResult().intent;
        assertEquals(WAAccountDeletionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WAAccountDeletionActivity.class, intent).setup().get();
    }

    /** Hands the screen's result back to the game's activity, as Android does when it closes. */
    static void returnResult(GameSession session, Activity screen) {
        assertTrue(screen.isFinishing());
        Intent intent = shadowOf(session.activity).getNextStartedActivityForResult().intent;
        shadowOf(session.activity).receiveResult(intent, shadowOf(screen).getResultCode(), null);
        GameSession.idle();
    }

    static void tap(Activity screen, int id) {
        // the pages ignore a second tap within a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
        GameSession.idle();
    }

    @Test
    public void deleteAccountFromTheGameAppliesAndLogsOut() throws Exception {
        GameSession session = GameSession.start().loginAndEnterGame(0);
        LoginRoutes.Account account = LoginRoutes.account(WASdkProperties.getInstance().getUserId());

        GameSdkActivity.delAccount(7);
        Activity screen = openDeletionScreen(session);
        tap(screen, R.id.wa_sdk_tv_next);
        assertEquals(screen.getString(R.string.wasdk_ad_agreement_readalert), ShadowToast.getTextOfLatestToast());

        ((CheckBox) screen.findViewById(R.id.wa_sdk_cb_id_read)).setChecked(true);
        tap(screen, R.id.wa_sdk_tv_next);
        waitFor(() -> screen.findViewById(R.id.wa_sdk_tv_finish) != null);
        assertFalse(account.deleteDate.isEmpty());
        String dates = ((TextView) screen.findViewById(R.id.wa_sdk_tv_content2)).getText().toString();
        assertTrue(dates, dates.contains(account.deleteApplyDate) && dates.contains(account.deleteDate));

        tap(screen, R.id.wa_sdk_tv_finish);
        returnResult(session, screen);
        waitFor(() -> received("lua#7({\"respMethod\":\"delAccount\",\"code\":0,\"retObj\":\"success\"})"));
        assertFalse(WASdkProperties.getInstance().isLogin());
    }
}
