package com.wa.sdk.wa.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

/**
 * The game binds platforms to its account, lists them and unbinds them (GameSdkActivity's
 * bindingToPlatform, queryBindedAccount, unBindAccount).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBindingTest {

    @Test
    public void theGameBindsFacebookAndGoogleToItsGuestListsThemAndUnbindsOne() throws Exception {
        AccountsGame game = AccountsGame.loggedIn(AccountsGame.GUEST);
        game.sdk().bindingToPlatform("FaceBook", "");
        game.await("nativeBindingToPlatformCallback(true,  pUserID = 'standin-facebook-user',platform = 'FACEBOOK' )");
        game.sdk().bindingToPlatform("Google", "");
        game.runStarted(game.activity);
        game.await("nativeBindingToPlatformCallback(true,  pUserID = 'standin-google-user',platform = 'GOOGLE' )");

        game.sdk().queryBindedAccount();
        game.await("nativeQueryBindedAccountCallback(true, { pUserID = 'standin-facebook-user', platform = 'FACEBOOK'},"
                + "{ pUserID = 'standin-google-user', platform = 'GOOGLE'},)");

        // the device's guest account stays bound, so Google may go
        game.sdk().unBindAccount("standin-google-user", "Google");
        game.await("nativeUnBindAccountCallback(true)");
        assertEquals(Set.of("GUEST", "FACEBOOK"), game.account().platforms.keySet());
    }

    @Test
    public void aTokenThatALaterLoginReplacedIsRefreshedAndTheListAskedAgain() throws Exception {
        AccountsGame game = AccountsGame.loggedIn(AccountsGame.GUEST);
        game.account().token = "issued-to-another-device";

        game.sdk().queryBindedAccount();
        game.await("nativeQueryBindedAccountCallback(true, )");
        assertNotEquals("issued-to-another-device", game.account().token);
        assertEquals(game.account().token, WASdkLogin.getInstance().getLoginSession().getToken());
    }
}
