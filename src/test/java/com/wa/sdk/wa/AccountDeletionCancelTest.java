package com.wa.sdk.wa;

import static com.wa.sdk.wa.AccountDeletionTest.openDeletionScreen;
import static com.wa.sdk.wa.AccountDeletionTest.returnResult;
import static com.wa.sdk.wa.AccountDeletionTest.tap;
import static com.wa.sdk.wa.social.GameSession.received;
import static com.wa.sdk.wa.social.GameSession.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.social.GameSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LoginRoutes;

@RunWith(RobolectricTestRunner.class)
public class AccountDeletionCancelTest {

    @Test
    public void deletionWithoutLoginFailsAndLeavingTheScreenCancels() throws Exception {
        GameSession session = GameSession.start();
        GameSdkActivity.delAccount(5);
        waitFor(() -> received("lua#5({\"respMethod\":\"delAccount\",\"code\":400,\"retObj\":\"user not login\"})"));

        session.loginAndEnterGame(0);
        GameSdkActivity.delAccount(6);
        Activity screen = openDeletionScreen(session);
        // Back does not leave the screen: only its buttons do
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        tap(screen, R.id.wa_sdk_tv_cancel);
        returnResult(session, screen);
        waitFor(() -> received("lua#6({\"respMethod\":\"delAccount\",\"code\":-1,\"retObj\":\"Cancel\"})"));
        assertTrue(WASdkProperties.getInstance().isLogin());
        assertTrue(LoginRoutes.account(WASdkProperties.getInstance().getUserId()).deleteDate.isEmpty());
    }
}
