/*
 * Drives the game's login flows under Robolectric: GameTestSupport helpers launch MainActivity,
 * open and tap the SDK's dialogs and collect the native calls the game receives. LoginRoutes holds
 * the server-side accounts and the codes it sent, which the tests read to type codes and to build
 * the expected callbacks. Each test follows one path (guest, Google and Facebook, mobile code,
 * email sign-up and password, password reset, logout and cache clearing, or server failures). It
 * checks either the exact nativeLoginCallback text or the toast and alerts shown, and on failure
 * that no login callback arrived.
 */
package com.peldenia.ddtank;

import static com.peldenia.ddtank.GameTestSupport.FACEBOOK;
import static com.peldenia.ddtank.GameTestSupport.GOOGLE;
import static com.peldenia.ddtank.GameTestSupport.GUEST;
import static com.peldenia.ddtank.GameTestSupport.account;
import static com.peldenia.ddtank.GameTestSupport.callLogin;
import static com.peldenia.ddtank.GameTestSupport.game;
import static com.peldenia.ddtank.GameTestSupport.launchGame;
import static com.peldenia.ddtank.GameTestSupport.loginWith;
import static com.peldenia.ddtank.GameTestSupport.openLoginDialog;
import static com.peldenia.ddtank.GameTestSupport.received;
import static com.peldenia.ddtank.GameTestSupport.sdkServerAt;
import static com.peldenia.ddtank.GameTestSupport.settle;
import static com.peldenia.ddtank.GameTestSupport.take;
import static com.peldenia.ddtank.GameTestSupport.tap;
import static com.peldenia.ddtank.GameTestSupport.tapLoginWay;
import static com.peldenia.ddtank.GameTestSupport.topDialog;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.sun.net.httpserver.HttpServer;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.DialingCodeBean;
import com.wa.sdk.wa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.LoginRoutes;

/** The game's logins (Login, logout, clearLoginCache) through the SDK's dialogs and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Prefix of the native call the game gets on login; take and received match callbacks by it.
     */
    private static final String LOGIN = "nativeLoginCallback(";

    /**
     * Set by each test after launch; text() resolves string resources through it, so it must be
     * assigned before any toast check.
     */
    private MainActivity activity;

    @Test
    public void aNewInstallLogsInAsGuestAndTheNextLoginUsesTheSavedSession() throws Exception {
        activity = launchGame().get();
        tapLoginWay(openLoginDialog(), GUEST);
        String clientId = WASdkProperties.getInstance().getClientId();
        String first = take(LOGIN);
        LoginRoutes.Account guest = LoginRoutes.accountOf("GUEST", clientId);
        assertEquals(loginCall(guest, "GUEST", clientId), first);

        // Clears the record of shown dialogs so the check below sees only dialogs from the second
        // login.
        ShadowDialog.reset();
        callLogin();
        String second = take(LOGIN);
        assertEquals(loginCall(guest, "GUEST", clientId), second);
        // Both calls match the guest account as it stands when checked, yet differ from each
        // other, so the saved-session login changed the account's reported fields.
        assertNotEquals(first, second);
        // No dialog with the login-ways view appeared, so the saved session logged in without
        // asking for a way.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog.findViewById(R.id.wa_recv_third_login) != null));
    }

    @Test
    public void googleAndFacebookSignInThroughTheirScreensThenToTheServer() throws Exception {
        activity = launchGame().get();
        openLoginDialog();
        loginWith(activity, GOOGLE);
        String call = take(LOGIN);
        LoginRoutes.Account google = LoginRoutes.accountOf("GOOGLE", "standin-google-user");
        // Only the start and end of the Google call are fixed, because the ID-token field after
        // its prefix varies between runs.
        assertTrue(call, call.startsWith("nativeLoginCallback(true, " + google.userId + ", " + google.token + ", standin-id-token."));
        assertTrue(call, call.endsWith(", GOOGLE, standin-google-user)"));

        game().logout();
        tapLoginWay(openLoginDialog(), FACEBOOK);
        call = take(LOGIN);
        LoginRoutes.Account facebook = LoginRoutes.accountOf("FACEBOOK", "standin-facebook-user");
        assertNotEquals(google.userId, facebook.userId);
        assertTrue(call, call.startsWith("nativeLoginCallback(true, " + facebook.userId + ", " + facebook.token + ", standin-fb-token-"));
        assertTrue(call, call.endsWith(", FACEBOOK, standin-facebook-user)"));
    }

    @Test
    public void aMobileAccountLogsInByTheCodeSentToItThenSignsInFastWithItsToken() throws Exception {
        activity = launchGame().get();
        Dialog winga = openAccountLogin();
        // The full number is the dialing code carried by the country-flag view plus the local
        // digits; LoginRoutes records the sent code under this full number.
        String mobile = ((DialingCodeBean) winga.findViewById(R.id.wa_iv_country_flag).getTag()).getDialCode() + "5550100";
        tap(winga.findViewById(R.id.wa_btn_send_code_mobile_login));
        // With the number field still empty, sending a code is refused at once with the
        // invalid-mobile toast.
        assertToast(R.string.wa_sdk_please_input_correct_mobile);
        type(winga, R.id.wa_edt_login_mobile, "5550100");
        tap(winga.findViewById(R.id.wa_btn_send_code_mobile_login));
        waitUntil(() -> LoginRoutes.sentCode(mobile) != null);
        String code = LoginRoutes.sentCode(mobile);

        type(winga, R.id.wa_edt_code_mobile_login, "12");
        tap(winga.findViewById(R.id.wa_btn_login_mobile));
        // A two-digit code is rejected locally, so the toast is already there without waiting.
        assertToast(R.string.wa_sdk_Please_input_correct_verification_code);
        // Picks a well-formed code that cannot be the real one: if the sent code is "000000" it
        // types "000001", otherwise "000000".
        type(winga, R.id.wa_edt_code_mobile_login, code.equals("000000") ? "000001" : "000000");
        tap(winga.findViewById(R.id.wa_btn_login_mobile));
        // The server's rejection arrives asynchronously, so the test waits for its toast before
        // checking that no login went through.
        waitUntil(() -> text(R.string.wa_sdk_incorrect_verification_code).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(receivedLogin());

        type(winga, R.id.wa_edt_code_mobile_login, code);
        tap(winga.findViewById(R.id.wa_btn_login_mobile));
        String login = take(LOGIN);
        LoginRoutes.Account account = LoginRoutes.account(accountIdOf(login));
        assertEquals(mobile, account.mobile);
        assertEquals(loginCall(account, "WINGA", ""), login);

        // A second login reuses the saved token and must report the same account without any
        // dialog.
        callLogin();
        assertLoggedIn(account, "WINGA", "");

        // signed in on another device since: the saved token is no longer the latest
        account.token = "another-device";
        callLogin();
        // The stale token is refused with code 4014, and the login-ways dialog is shown again.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text(R.string.wa_sdk_login_failed) + "(4014)"));
        topDialog(R.id.wa_recv_third_login);
        assertFalse(receivedLogin());
    }

    @Test
    public void anEmailAccountSignsUpThenLogsInByPasswordAndWrongPasswordsFreezeIt() throws Exception {
        activity = launchGame().get();
        Dialog winga = openAccountLogin();
        tap(winga.findViewById(R.id.wa_sdk_tab_login_email));
        tap(winga.findViewById(R.id.wa_btn_go_register));
        type(winga, R.id.wa_edt_register_email, "player@example.com");
        tap(winga.findViewById(R.id.wa_btn_send_code_register));
        waitUntil(() -> LoginRoutes.sentCode("player@example.com") != null);
        type(winga, R.id.wa_edt_register_code, LoginRoutes.sentCode("player@example.com"));
        type(winga, R.id.wa_edt_register_password_1, "secret1");
        type(winga, R.id.wa_edt_register_password_2, "secret1");
        tap(winga.findViewById(R.id.wa_btn_register));
        String signUp = take(LOGIN);
        LoginRoutes.Account account = LoginRoutes.account(accountIdOf(signUp));
        assertEquals("player@example.com", account.email);
        assertEquals(loginCall(account, "WINGA", ""), signUp);

        game().logout();
        winga = openAccountLogin();
        tap(winga.findViewById(R.id.wa_sdk_tab_login_email));
        // The e-mail field is prefilled with the address used at sign-up.
        assertEquals("player@example.com", ((EditText) winga.findViewById(R.id.wa_edt_login_email)).getText().toString());
        type(winga, R.id.wa_edt_login_password, "wrong-1");
        tap(winga.findViewById(R.id.wa_btn_login_email));
        // One wrong password gives only a toast carrying code 4036, and the correct one still logs
        // in afterwards.
        waitUntil(() -> (text(R.string.wa_sdk_incorrect_account_or_password) + " (4036)").equals(ShadowToast.getTextOfLatestToast()));
        type(winga, R.id.wa_edt_login_password, "secret1");
        tap(winga.findViewById(R.id.wa_btn_login_email));
        assertLoggedIn(account, "WINGA", "");

        game().logout();
        winga = openAccountLogin();
        tap(winga.findViewById(R.id.wa_sdk_tab_login_email));
        for (int failure = 1; failure <= 5; failure++) {
            type(winga, R.id.wa_edt_login_password, "wrong-" + failure);
            // The toast count is taken before the tap so the wait below ends only once this
            // attempt's answer has arrived.
            int toasts = ShadowToast.shownToastCount();
            tap(winga.findViewById(R.id.wa_btn_login_email));
            waitUntil(() -> ShadowToast.shownToastCount() > toasts);
            // Failures 1 and 2 show only toasts; from the third each failure adds an alert, so
            // failures 3, 4 and 5 leave 1, 2 and 3 alerts.
            assertEquals(Math.max(0, failure - 2), alerts().size());
        }
        assertTrue(alerts().get(0).startsWith("Wrong password. 2 more"));
        assertTrue(alerts().get(2).startsWith("Too many failed logins."));
        type(winga, R.id.wa_edt_login_password, "secret1");
        tap(winga.findViewById(R.id.wa_btn_login_email));
        // Once frozen, even the correct password only adds a fourth "Too many failed logins."
        // alert and yields no callback.
        assertEquals(4, alerts().size());
        assertTrue(alerts().get(3).startsWith("Too many failed logins."));
        assertFalse(receivedLogin());
    }

    @Test
    public void aForgottenPasswordIsResetByTheCodeSentToTheEmailThenLogsIn() throws Exception {
        // The account exists on the server side before launch, so the reset has an e-mail to send
        // the code to.
        LoginRoutes.Account account = LoginRoutes.newAccount("WINGA", null);
        account.email = "forgetful@example.com";
        activity = launchGame().get();
        Dialog winga = openAccountLogin();
        tap(winga.findViewById(R.id.wa_sdk_tab_login_email));
        tap(winga.findViewById(R.id.wa_btn_forgot_password));
        Dialog forgot = topDialog(R.id.wa_edt_forgot_email);
        type(forgot, R.id.wa_edt_forgot_email, "forgetful@example.com");
        tap(forgot.findViewById(R.id.wa_btn_send_code_forgot));
        waitUntil(() -> LoginRoutes.sentCode("forgetful@example.com") != null);
        type(forgot, R.id.wa_edt_forgot_code, LoginRoutes.sentCode("forgetful@example.com"));
        tap(forgot.findViewById(R.id.wa_btn_forgot_next));
        waitUntil(() -> forgot.findViewById(R.id.wa_layout_page_set_new_password).isShown());
        type(forgot, R.id.wa_edt_password_1, "fresh-pw");
        type(forgot, R.id.wa_edt_password_2, "fresh-pw");
        tap(forgot.findViewById(R.id.wa_btn_update_password));
        waitUntil(() -> forgot.findViewById(R.id.wa_layout_page_password_updated).isShown());
        tap(forgot.findViewById(R.id.wa_btn_password_updated_ok));
        // Confirming the updated password closes the reset dialog and leaves the account login
        // dialog in front.
        assertFalse(forgot.isShowing());

        type(winga, R.id.wa_edt_login_email, "forgetful@example.com");
        type(winga, R.id.wa_edt_login_password, "fresh-pw");
        tap(winga.findViewById(R.id.wa_btn_login_email));
        assertLoggedIn(account, "WINGA", "");
    }

    @Test
    public void logoutTellsTheGameAndClearingTheCacheBringsBackTheLoginWays() throws Exception {
        activity = launchGame().get();
        tapLoginWay(openLoginDialog(), GUEST);
        take(LOGIN);
        game().logout();
        // Logout is reported to the game asynchronously by its own native callback.
        waitUntil(() -> received("nativeLogoutSdkCallback(true)"));

        callLogin();
        // After logout the saved session is not used, so Login shows the login ways again.
        tapLoginWay(topDialog(R.id.wa_recv_third_login), GUEST);
        take(LOGIN);
        GameSdkActivity.clearLoginCache();
        // Dialog records are cleared so the check below finds the dialog shown by the next Login.
        ShadowDialog.reset();
        callLogin();
        topDialog(R.id.wa_recv_third_login);
        // With the cache cleared, Login shows the ways dialog and no callback reaches the game.
        assertFalse(receivedLogin());
    }

    @Test
    public void aLoginFailsWithItsReasonWhenTheServerAnswersGarbageOrNothingOrTheAccountIsBanned() throws Exception {
        activity = launchGame().get();
        tapLoginWay(openLoginDialog(), GUEST);
        take(LOGIN);
        LoginRoutes.Account guest = account();
        // Loopback server on a free port (port 0) that answers every path with a 502 and an HTML
        // page.
        HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] page = "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
        sdkServerAt("http://localhost:" + gateway.getAddress().getPort() + "/sdkapi");

        // the saved guest session fails, and the login ways come back
        callLogin();
        Dialog login = topDialog(R.id.wa_recv_third_login);
        // The HTML body is reported as a JSON parse failure: the toast starts with the
        // login-failed text and "(400):org.json.JSONException".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(text(R.string.wa_sdk_login_failed) + "(400):org.json.JSONException"));
        tap(login.findViewById(R.id.wa_btn_more_entrance));
        Dialog winga = topDialog(R.id.wa_edt_login_email);
        tap(winga.findViewById(R.id.wa_sdk_tab_login_email));
        type(winga, R.id.wa_edt_login_email, "player@example.com");
        type(winga, R.id.wa_edt_login_password, "secret1");
        tap(winga.findViewById(R.id.wa_btn_login_email));
        // The e-mail login against the same server fails with "(500):Server error" instead.
        waitUntil(() -> (text(R.string.wa_sdk_login_failed) + "(500):Server error").equals(ShadowToast.getTextOfLatestToast()));

        gateway.stop(0);
        // With the server stopped no connection can be made, so the same login ends in the
        // network-error toast.
        tap(winga.findViewById(R.id.wa_btn_login_email));
        waitUntil(() -> text(R.string.wa_sdk_network_error).equals(ShadowToast.getTextOfLatestToast()));

        // the server answers again, but the guest is banned
        sdkServerAt(null);
        // The ban is set on the server-side account, so the guest login is refused with a toast
        // and the game gets no callback.
        guest.banned = true;
        tapLoginWay(login, GUEST);
        waitUntil(() -> ShadowToast.showedToast("This account is banned"));
        assertFalse(receivedLogin());
    }

    /** The WINGA login dialog (mobile and e-mail), opened from the game's Login by its entry. */
    private Dialog openAccountLogin() throws Exception {
        Dialog login = openLoginDialog();
        tap(login.findViewById(R.id.wa_btn_more_entrance));
        // The account dialog is found by its mobile field, since it opens on the mobile tab.
        return topDialog(R.id.wa_edt_login_mobile);
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return activity.getString(id);
    }

    private void assertToast(int id) {
        assertEquals(text(id), ShadowToast.getTextOfLatestToast());
    }

    /** The messages of the alerts shown so far, oldest first. */
    private static List<String> alerts() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
            }
        }
        return messages;
    }

    /** The login callback the game gets for that account (signed in with no platform token). */
    private static String loginCall(LoginRoutes.Account account, String platform, String platformUserId) {
        // The empty third field is the platform token; for user 42, token abc, platform GUEST and
        // id c1 this gives "nativeLoginCallback(true, 42, abc, , GUEST, c1)".
        return "nativeLoginCallback(true, " + account.userId + ", " + account.token + ", , " + platform + ", " + platformUserId + ")";
    }

    private void assertLoggedIn(LoginRoutes.Account account, String platform, String platformUserId) throws Exception {
        // Takes the next login callback and requires it to name this account and platform exactly.
        String call = take(LOGIN);
        assertEquals(loginCall(account, platform, platformUserId), call);
    }

    private static String accountIdOf(String loginCall) {
        // Splitting "nativeLoginCallback(true, 42, abc, , WINGA, )" on ", " puts
        // "nativeLoginCallback(true" at index 0, so index 1 is the user id "42".
        return loginCall.split(", ")[1];
    }

    /** Whether a login callback reached the game once the SDK's work is done. */
    private static boolean receivedLogin() throws InterruptedException {
        // Lets pending SDK work finish first, so a false result means no callback came rather than
        // not yet.
        settle();
        return received(LOGIN);
    }

}
