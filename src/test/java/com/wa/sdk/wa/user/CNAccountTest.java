/*
 * Drives the SDK's China account screens from a guest login, then checks what the screens show and
 * what reaches the game through an Answers object. Each test opens a screen through WAUserProxy or
 * the WINGA user component and takes the activity that runStarted returns. It works that activity
 * by view id or by tapping a label, then passes its result back with returnResult before reading
 * answers.said. Server state is set or read through CoreRoutes and LoginRoutes, such as the
 * loginRna parameter and the code sent to a number.
 */
package com.wa.sdk.wa.user;

import static com.peldenia.ddtank.GameTestSupport.GUEST;
import static com.peldenia.ddtank.GameTestSupport.account;
import static com.peldenia.ddtank.GameTestSupport.loggedIn;
import static com.peldenia.ddtank.GameTestSupport.returnResult;
import static com.peldenia.ddtank.GameTestSupport.runStarted;
import static com.peldenia.ddtank.GameTestSupport.tap;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.peldenia.ddtank.GameTestSupport.Answers;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.AccountChangedDialog;
import com.wa.sdk.wa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.Set;

import server.CoreRoutes;
import server.LoginRoutes;

/**
 * The China account screens: the account center's switch (warning, login ways, mobile number
 * login, real-name check), the account manager's binding page, the real-name check and its
 * freeze, the privacy agreement and the account switch page.
 */
@RunWith(RobolectricTestRunner.class)
public class CNAccountTest {

    private static final String NAME = "张三";
    /**
     * Digits 7 to 14 of this 18-character resident ID hold the birth date that the first test's
     * age check rebuilds with LocalDate.of.
     */
    private static final String VALID_ID = "11010519491231002X";
    /** Right birth date, wrong check digit. */
    private static final String WRONG_ID = "110105194912310021";

    @Test
    public void theAccountCenterSwitchesAfterAWarningThroughTheMobileLoginAndTheRealNameCheckOfAValidIdCard() throws Exception {
        // loginRna is held in CoreRoutes across tests, so the finally block puts it back to 0
        // whether or not the assertions pass.
        CoreRoutes.setParameter("loginRna", 1);
        try {
            Activity activity = loggedIn(GUEST);
            Answers<Void> answers = new Answers<>();
            WAUserProxy.openAccountCenter(activity, answers);
            Activity center = runStarted(activity);
            tap(center, "Switch account");
            waitUntil(() -> center.findViewById(R.id.btn_account_change_go_change) != null);
            // The go-change button exists before it can be used. The test first asserts it is
            // disabled, then waits until it is enabled, and only then clicks it.
            assertFalse(center.findViewById(R.id.btn_account_change_go_change).isEnabled());
            waitUntil(() -> center.findViewById(R.id.btn_account_change_go_change).isEnabled());
            center.findViewById(R.id.btn_account_change_go_change).performClick();

            tap(center, "Mobile number");
            // Before the agreement box is ticked, tapping a login way opens no form, which the
            // missing user name field shows. The same tap after the tick does open it.
            assertEquals("login ways wait for the agreements", null, center.findViewById(R.id.et_login_user_name));
            center.findViewById(R.id.cb_agreement).performClick();
            tap(center, "Mobile number");
            waitUntil(() -> center.findViewById(R.id.et_login_user_name) != null);
            ((TextView) center.findViewById(R.id.et_login_user_name)).setText("13800138000");
            center.findViewById(R.id.btn_account_login_get_verification_code).performClick();
            // The code is whatever LoginRoutes recorded as sent to this number, read back once it
            // exists and typed into the code field.
            waitUntil(() -> LoginRoutes.sentCode("13800138000") != null);
            ((TextView) center.findViewById(R.id.edt_account_login_verification_code)).setText(LoginRoutes.sentCode("13800138000"));
            center.findViewById(R.id.btn_login_submit).performClick();

            // the forced real-name check follows the login
            waitUntil(() -> center.findViewById(R.id.et_real_name_auth_id_no) != null);
            // The later button is hidden, so this real-name check can't be put off.
            assertFalse(center.findViewById(R.id.btn_real_name_auth_next_time).isShown());
            submitRealName(center, VALID_ID);
            waitUntil(center::isFinishing);
            returnResult(activity, center);
            assertEquals(List.of("login WINGA"), answers.said);
            assertTrue(ShadowDialog.getLatestDialog() instanceof AccountChangedDialog);
            assertEquals("13800138000", account().mobile);
            WALoginSession session = WASdkLogin.getInstance().getLoginSession();
            assertEquals(1, session.getUserRealNameStatus());
            // Period.getYears counts whole years, so the expected age from the ID's birth date
            // rises by one only once a full year has passed.
            assertEquals(Period.between(LocalDate.of(1949, 12, 31), LocalDate.now()).getYears(), session.getAge());
        } finally {
            CoreRoutes.setParameter("loginRna", 0);
        }
    }

    @Test
    public void theCnAccountManagerBindsAndUnbindsFacebookAndTellsTheGame() throws Exception {
        Activity activity = loggedIn(GUEST);
        Answers<Void> answers = new Answers<>();
        ((WAIUser) WAComponentFactory.createComponent("WINGA", "USR")).openCNAccountManager(activity, answers);
        Activity page = runStarted(activity);
        tap(page, "Bind FACEBOOK");
        tap(page, "Unbind FACEBOOK (standin-facebook-user)");
        waitUntil(() -> answers.said.size() == 2);
        assertEquals(List.of("bound FACEBOOK", "unbound FACEBOOK"), answers.said);
        // After the unbind, GUEST is the only platform left on the server's account.
        assertEquals(Set.of("GUEST"), account().platforms.keySet());
    }

    @Test
    public void eachRealNameFailureLeavesOneTryLessAndTheThirdFreezesTheCheck() throws Exception {
        Activity activity = loggedIn(GUEST);
        Answers<WACertificationInfo> answers = new Answers<>();
        Activity dialog = openRealNameCheck(activity, answers);
        // The round with left = 2 expects the message to end in "(2 attempts left)" and the round
        // with left = 1 in "(1 attempts left)". Each message is confirmed and the form waited for
        // again before the next wrong ID.
        for (int left = 2; left >= 1; left--) {
            submitRealName(dialog, WRONG_ID);
            String tries = "(" + left + " attempts left)";
            waitUntil(() -> errorText(dialog).endsWith(tries));
            dialog.findViewById(R.id.btn_real_name_auth_error_confirm).performClick();
            waitUntil(() -> dialog.findViewById(R.id.et_real_name_auth_id_no) != null);
        }
        submitRealName(dialog, WRONG_ID);
        waitUntil(() -> errorText(dialog).contains("locked until"));
        dialog.findViewById(R.id.btn_real_name_auth_error_confirm).performClick();
        waitUntil(dialog::isFinishing);
        returnResult(activity, dialog);
        assertEquals(List.of("cancel"), answers.said);

        // The same answers object is reused. Reopening shows the lock without any submit, so the
        // freeze outlasts the closed screen.
        Activity again = openRealNameCheck(activity, answers);
        waitUntil(() -> errorText(again).contains("locked until"));
    }

    @Test
    public void thePrivacyAgreementAsksUntilAgreedAndARefusalIsAnError() throws Exception {
        Activity activity = loggedIn(GUEST);
        Answers<Boolean> answers = new Answers<>();
        for (String choice : new String[]{"Refuse", "Agree", null}) {
            WAUserProxy.openPrivacyAgreementWindow(activity, answers);
            Activity window = runStarted(activity);
            if (choice != null) {
                tap(window, choice);
                returnResult(activity, window);
            }
            // After each round the test appends the callback's data as text and clears it, so said
            // holds the recorded answer followed by the data for each round.
            answers.said.add(String.valueOf(answers.data));
            answers.data = null;
        }
        // Refusing gives error 400 and no data, and agreeing gives success 200 with true. The
        // third opening is never tapped or passed back, yet it still gives success 200, with
        // false.
        assertEquals(List.of("error 400 拒绝协议", "null", "success 200", "true", "success 200", "false"), answers.said);
    }

    @Test
    public void theAccountSwitchPageLogsInWithTheChosenWay() throws Exception {
        Activity activity = loggedIn(GUEST);
        LoginRoutes.bind(account(), "FACEBOOK", "facebook-of-the-guest");
        Answers<WALoginResult> answers = new Answers<>();
        WAUserProxy.openAccountSwitchManager(activity, answers);
        Activity page = runStarted(activity);
        page.findViewById(R.id.cb_agreement).performClick();
        tap(page, "Guest");
        waitUntil(page::isFinishing);
        returnResult(activity, page);
        assertEquals(List.of("success 200"), answers.said);
        // a guest login keeps the guest's bound accounts
        waitUntil(() -> WASdkLogin.getInstance().getLoginSession().getBoundAccount() != null);
        assertEquals("facebook-of-the-guest", WASdkLogin.getInstance().getLoginSession().getBoundAccount().get(0).getPlatformUserId());
    }

    private static Activity openRealNameCheck(Activity activity, Answers<WACertificationInfo> answers) throws Exception {
        WAUserProxy.openRealNameAuthManager(activity, answers);
        return runStarted(activity);
    }

    private static void submitRealName(Activity screen, String idCard) throws InterruptedException {
        // Both callers reach here right after a screen change, so the ID field is waited for
        // first. The name is always NAME, which leaves the ID to decide the outcome.
        waitUntil(() -> screen.findViewById(R.id.et_real_name_auth_id_no) != null);
        ((TextView) screen.findViewById(R.id.et_real_name_auth_id_name)).setText(NAME);
        ((TextView) screen.findViewById(R.id.et_real_name_auth_id_no)).setText(idCard);
        screen.findViewById(R.id.btn_real_name_auth_submit_auth).performClick();
    }

    private static String errorText(Activity screen) {
        TextView message = screen.findViewById(R.id.tv_real_name_auth_error_msg);
        // Gives an empty string while the error view is absent, so the endsWith and contains
        // checks inside waitUntil can run before the message shows.
        return message == null ? "" : message.getText().toString();
    }
}
