/*
 * Checks what the SDK refuses and what the account manager does. A Google user can't bind Google
 * again or unbind the only account, and WAUserProxy gives different errors for unbinding Google
 * and for a guest id. With enableChangeAccount set during login, a guest may open the account
 * pages, bind Facebook and switch to Google through the login dialog. Creating a new account gives
 * a new user id with only the GUEST platform, which leaves the old account with no platforms.
 */
package com.wa.sdk.wa.user;

import static com.peldenia.ddtank.GameTestSupport.GOOGLE;
import static com.peldenia.ddtank.GameTestSupport.GUEST;
import static com.peldenia.ddtank.GameTestSupport.account;
import static com.peldenia.ddtank.GameTestSupport.await;
import static com.peldenia.ddtank.GameTestSupport.game;
import static com.peldenia.ddtank.GameTestSupport.loggedIn;
import static com.peldenia.ddtank.GameTestSupport.loginWith;
import static com.peldenia.ddtank.GameTestSupport.returnResult;
import static com.peldenia.ddtank.GameTestSupport.runStarted;
import static com.peldenia.ddtank.GameTestSupport.tap;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.peldenia.ddtank.GameTestSupport.Answers;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Set;

import server.CoreRoutes;
import server.LoginRoutes;

/**
 * The account rules the game meets (refusals), the account manager's switch, and new accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    @Test
    public void bindingTheLoginPlatformAndUnbindingTheOnlyAccountAreRefused() throws Exception {
        Activity activity = loggedIn(GOOGLE);
        game().bindingToPlatform("Google", "");
        // Idles one second of main-looper time; no sign-in activity may have started by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("no Google sign-in for a binding", shadowOf(activity).getNextStartedActivityForResult());

        game().unBindAccount("standin-google-user", "Google");
        // Unbinding the only platform fails, and the account keeps GOOGLE.
        await("nativeUnBindAccountCallback(false)");
        assertEquals(Set.of("GOOGLE"), account().platforms.keySet());

        Answers<WAResult> answers = new Answers<>();
        WAUserProxy.unBindAccount("GOOGLE", "standin-google-user", answers);
        // The first answer must arrive before the second call, so the two errors are said in
        // order.
        waitUntil(() -> !answers.said.isEmpty());
        WAUserProxy.unBindAccount("GUEST", WASdkProperties.getInstance().getClientId(), answers);
        // The guest unbind is refused under the platform name WINGA.
        assertEquals(List.of("error -210 Account not allow to unbind", "error 400 The account platform WINGA is not allowed"),
                answers.said);
    }

    @Test
    public void aGuestMayOpenTheAccountPagesAndTheAccountManagerSwitchesToTheAccountLoggedInThroughTheLoginDialog() throws Exception {
        // The parameter has to hold only during login, and finally resets it for the code that
        // follows.
        CoreRoutes.setParameter("enableChangeAccount", 1);
        Activity activity;
        try {
            activity = loggedIn(GUEST);
        } finally {
            CoreRoutes.setParameter("enableChangeAccount", 0);
        }
        // binding and switching on, and a guest has no real name yet
        assertTrue(WAUserProxy.canOpenAccountManager());
        assertTrue(WAUserProxy.canOpenAccountSwitch());
        assertTrue(WAUserProxy.canOpenRealNameAuth(activity));
        GameSdkActivity.openAccountManager();
        // runStarted builds the activity that the game started.
        Activity manager = runStarted(activity);
        assertEquals(WAAccountActivity.class, manager.getClass());
        tap(manager, "Bind FACEBOOK");
        waitUntil(() -> account().platforms.containsKey("FACEBOOK"));

        manager.findViewById(R.id.wa_sdk_btn_account_switch).performClick();
        loginWith(manager, GOOGLE);
        waitUntil(manager::isFinishing);
        // returnResult hands the finished manager's result back to the game activity, which then
        // sends the switch callback.
        returnResult(activity, manager);
        await("nativeSwitchAccountCallback()");
        assertEquals("GOOGLE", WASdkLogin.getInstance().getLoginSession().getLoginPlatform());
    }

    @Test
    public void aNewAccountTakesOverTheDevicesGuestLogin() throws Exception {
        loggedIn(GUEST);
        LoginRoutes.Account before = account();

        Answers<WALoginResult> answers = new Answers<>();
        WAUserProxy.createNewAccount(answers);
        waitUntil(() -> !answers.said.isEmpty());
        assertEquals(List.of("success 200"), answers.said);
        String userId = answers.data.getUserId();
        assertNotEquals(before.userId, userId);
        assertEquals(userId, WASdkProperties.getInstance().getUserId());
        assertEquals(Set.of("GUEST"), LoginRoutes.account(userId).platforms.keySet());
        // The old account's platforms are empty afterwards, so the guest login moved to the new
        // user.
        assertTrue(before.platforms.isEmpty());
    }
}
