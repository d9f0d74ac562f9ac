package com.wa.sdk.wa.user;

import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenvotix.gamesdk.GameSdkActivity;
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

import server.LoginRoutes;

/**
 * The account rules the game meets (refusals), the account manager's switch, and new accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    @Test
    public void bindingTheLoginPlatformAndUnbindingTheOnlyAccountAreRefused() throws Exception {
        AccountsGame game = AccountsGame.loggedIn(AccountsGame.GOOGLE);
        game.sdk().bindingToPlatform("Google", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("no Google sign-in for a binding", shadowOf(game.activity).getNextStartedActivityForResult());

        game.sdk().unBindAccount("standin-google-user", "Google");
        game.await("nativeUnBindAccountCallback(false)");
        assertEquals(Set.of("GOOGLE"), game.account().platforms.keySet());

        AccountsGame.Answers answers = new AccountsGame.Answers();
        WAUserProxy.unBindAccount("GOOGLE", "standin-google-user", answers.as());
        waitUntil(() -> !answers.said.isEmpty());
        WAUserProxy.unBindAccount("GUEST", WASdkProperties.getInstance().getClientId(), answers.as());
        assertEquals(List.of("error -210 Account not allow to unbind", "error 400 The account platform WINGA is not allowed"),
                answers.said);
    }

    @Test
    public void theAccountManagerSwitchesToTheAccountLoggedInThroughTheLoginDialog() throws Exception {
        AccountsGame game = AccountsGame.loggedIn(AccountsGame.GUEST);
        GameSdkActivity.openAccountManager();
        Activity manager = game.runStarted(game.activity);
        assertEquals(WAAccountActivity.class, manager.getClass());
        AccountsGame.click(manager, "Bind FACEBOOK");
        waitUntil(() -> game.account().platforms.containsKey("FACEBOOK"));

        manager.findViewById(R.id.wa_sdk_btn_account_switch).performClick();
        game.chooseLoginWay(AccountsGame.GOOGLE, manager);
        waitUntil(manager::isFinishing);
        AccountsGame.returnResult(game.activity, manager);
        game.await("nativeSwitchAccountCallback()");
        assertEquals("GOOGLE", WASdkLogin.getInstance().getLoginSession().getLoginPlatform());
    }

    @Test
    public void aNewAccountTakesOverTheDevicesGuestLogin() throws Exception {
        AccountsGame game = AccountsGame.loggedIn(AccountsGame.GUEST);
        LoginRoutes.Account before = game.account();

        AccountsGame.Answers answers = new AccountsGame.Answers();
        WAUserProxy.createNewAccount(answers.as());
        waitUntil(() -> !answers.said.isEmpty());
        assertEquals(List.of("success 200"), answers.said);
        String userId = ((WALoginResult) answers.data).getUserId();
        assertNotEquals(before.userId, userId);
        assertEquals(userId, WASdkProperties.getInstance().getUserId());
        assertEquals(Set.of("GUEST"), LoginRoutes.account(userId).platforms.keySet());
        assertTrue(before.platforms.isEmpty());
    }
}
