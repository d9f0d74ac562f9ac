/*
 * Exercises binding through the game's calls and through WAUserProxy, checking the native callback
 * text the game receives and the server's account record from account(). The tests bind Facebook
 * and Google to a guest, list them and unbind one. They also refresh a token that another login
 * replaced, read the parameters a Google bind sends, and bind an e-mail account to a guest using a
 * code the server sent. BindAnswers collects the binding result and ignores the two extra
 * callbacks.
 */
package com.wa.sdk.wa.user;

import static com.peldenia.ddtank.GameTestSupport.GUEST;
import static com.peldenia.ddtank.GameTestSupport.account;
import static com.peldenia.ddtank.GameTestSupport.await;
import static com.peldenia.ddtank.GameTestSupport.game;
import static com.peldenia.ddtank.GameTestSupport.loggedIn;
import static com.peldenia.ddtank.GameTestSupport.runStarted;
import static com.peldenia.ddtank.GameTestSupport.tap;
import static com.peldenia.ddtank.GameTestSupport.topDialog;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.widget.EditText;

import com.peldenia.ddtank.GameTestSupport.Answers;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Set;

import server.LoginRoutes;

/**
 * The game binds platforms to its account, lists them and unbinds them (GameSdkActivity's
 * bindingToPlatform, queryBindedAccount, unBindAccount), and an e-mail account is bound to a guest.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBindingTest {

    @Test
    public void theGameBindsFacebookAndGoogleToItsGuestListsThemAndUnbindsOne() throws Exception {
        Activity activity = loggedIn(GUEST);
        // Platform names are given in mixed case and come back upper-case in the callback.
        game().bindingToPlatform("FaceBook", "");
        await("nativeBindingToPlatformCallback(true,  pUserID = 'standin-facebook-user',platform = 'FACEBOOK' )");
        game().bindingToPlatform("Google", "");
        // The Google bind starts an activity for sign-in, and runStarted runs it so the bind can
        // finish.
        runStarted(activity);
        await("nativeBindingToPlatformCallback(true,  pUserID = 'standin-google-user',platform = 'GOOGLE' )");

        game().queryBindedAccount();
        // Each entry in the list callback ends with a comma, so the text ends in ",)".
        await("nativeQueryBindedAccountCallback(true, { pUserID = 'standin-facebook-user', platform = 'FACEBOOK'},"
                + "{ pUserID = 'standin-google-user', platform = 'GOOGLE'},)");

        // the device's guest account stays bound, so Google may go
        game().unBindAccount("standin-google-user", "Google");
        await("nativeUnBindAccountCallback(true)");
        // The server's account keeps GUEST and FACEBOOK after the unbind.
        assertEquals(Set.of("GUEST", "FACEBOOK"), account().platforms.keySet());
    }

    @Test
    public void aTokenThatALaterLoginReplacedIsRefreshedAndTheListAskedAgain() throws Exception {
        loggedIn(GUEST);
        // Changing the token on the server makes the SDK's token stale for its next call.
        account().token = "issued-to-another-device";

        game().queryBindedAccount();
        // The list is empty because no platform is bound, yet the call still succeeds after the
        // refresh.
        await("nativeQueryBindedAccountCallback(true, )");
        assertNotEquals("issued-to-another-device", account().token);
        // The refreshed token is stored in the login session and matches the server's.
        assertEquals(account().token, WASdkLogin.getInstance().getLoginSession().getToken());
    }

    @Test
    public void aGoogleBindSendsTheNewAuthFlagAsExtInfoAndTheGamesValueAsExtra() throws Exception {
        Activity activity = loggedIn(GUEST);
        // Debug mode lets the request parameters reach the log read below, and finally switches it
        // off again.
        LogUtil.setDebugMode(true);
        try {
            game().bindingToPlatform("Google", "from-game");
            runStarted(activity);
            await("nativeBindingToPlatformCallback(true,  pUserID = 'standin-google-user',platform = 'GOOGLE' )");
        } finally {
            LogUtil.setDebugMode(false);
        }
        // the Google account goes again, as other tests log in with it
        game().unBindAccount("standin-google-user", "Google");
        await("nativeUnBindAccountCallback(true)");
        String sent = ShadowLog.getLogs().stream().map(log -> log.msg)
                .filter(msg -> msg.contains("/v4/binding.do\nParams: ")).findFirst().get();
        // Prefixing "?" lets Uri parse the logged parameter string as a query.
        Uri params = Uri.parse("?" + sent.substring(sent.indexOf("Params: ") + "Params: ".length()));
        // extInfo carries the googleNewAuth flag, while the game's second argument goes out as
        // extra.
        assertEquals("{\"googleNewAuth\":\"Y\"}", params.getQueryParameter("extInfo"));
        assertEquals("from-game", params.getQueryParameter("extra"));
    }

    @Test
    public void aGuestBindsAnEmailAccountByTheCodeSentToIt() throws Exception {
        Activity activity = loggedIn(GUEST);
        BindAnswers answers = new BindAnswers();
        // The WINGA bind opens a dialog with the e-mail fields, found by its e-mail edit box.
        WAUserProxy.bindingAccount(activity, "WINGA", "", answers);
        Dialog bind = topDialog(R.id.wa_edt_email);
        ((EditText) bind.findViewById(R.id.wa_edt_email)).setText("bound@example.com");
        tap(bind.findViewById(R.id.wa_btn_send_email_code));
        // The code is read back from the server once it has been sent.
        waitUntil(() -> LoginRoutes.sentCode("bound@example.com") != null);
        ((EditText) bind.findViewById(R.id.wa_edt_email_code)).setText(LoginRoutes.sentCode("bound@example.com"));
        ((EditText) bind.findViewById(R.id.wa_edt_password_1)).setText("secret1");
        ((EditText) bind.findViewById(R.id.wa_edt_password_2)).setText("secret1");
        tap(bind.findViewById(R.id.wa_btn_bind_email));
        // The bind answers asynchronously, so the test waits for a result.
        waitUntil(() -> answers.last() != null);
        assertEquals("success 200", answers.last());
        assertEquals("bound@example.com", account().email);
        assertEquals(Set.of("GUEST", "WINGA"), account().platforms.keySet());
        // The dialog closes after a successful bind.
        assertFalse(bind.isShowing());
    }

    /** What a binding answered. */
    private static class BindAnswers extends Answers<WABindResult> implements WABindCallback {
        /**
         * Left empty: these tests use only the binding result, not the login or bind-account
         * callbacks.
         */
        @Override
        public void onLoginAccount(String platform) {
        }

        @Override
        public void onBindingAccount(String accessToken, String platform) {
        }
    }
}
