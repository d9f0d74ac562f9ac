/*
 * Tests the customer center dialog, the user center notice and the pass info with its guide. The
 * center lays out up to six entry slots listed in ITEMS. A visible slot holds its title in child
 * 1, and the customer service slot also holds an unread marker tagged RedDot in child 2. item
 * finds a slot by its title. openEntry reopens the center before every tap, because a tap closes
 * it. nextStarted reads the class of the next activity Robolectric recorded as started. The notice
 * and the pass calls answer an error without a login, then show the ids and the guide after a
 * guest login.
 */
package com.wa.sdk.wa;

import static com.peldenia.ddtank.GameTestSupport.GUEST;
import static com.peldenia.ddtank.GameTestSupport.idle;
import static com.peldenia.ddtank.GameTestSupport.logIn;
import static com.peldenia.ddtank.GameTestSupport.loggedIn;
import static com.peldenia.ddtank.GameTestSupport.startGame;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldenia.ddtank.GameTestSupport.Answers;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAPassPlatformInfo;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.wa.user.deletion.ui.WAAccountDeletionActivity;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import net.aihelp.ui.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The customer center, the user center notice and the pass info with its guide. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCenterTest {

    /**
     * The six entry slots of the center's layout in display order; hidden slots are skipped, so
     * collected titles follow this order.
     */
    private static final int[] ITEMS = {R.id.wa_sdk_btn_1, R.id.wa_sdk_btn_2, R.id.wa_sdk_btn_3,
            R.id.wa_sdk_btn_4, R.id.wa_sdk_btn_5, R.id.wa_sdk_btn_6};

    @Test
    public void customerCenterShowsTheEnabledEntriesAndEachOpensItsPage() throws Exception {
        Activity activity = loggedIn(GUEST);
        WAUserProxy.showCustomerCenter(activity, null, null);
        idle();
        Dialog center = ShadowDialog.getLatestDialog();
        List<String> titles = new ArrayList<>();
        for (int id : ITEMS) {
            View item = center.findViewById(id);
            if (item.getVisibility() == View.VISIBLE) {
                // Child 1 of an entry holds its title; child 2 is checked below for the unread
                // marker.
                titles.add(((TextView) ((ViewGroup) item).getChildAt(1)).getText().toString());
            }
        }
        // no consent law applies here, so no data consent entry
        assertEquals(Arrays.asList("Account Manager", "Customer Service", "User Center", "Delete Account"), titles);
        // support's greeting is unread
        assertEquals("RedDot", item(center, "Customer Service").getChildAt(2).getTag());
        // Dismissing here means each openEntry finds a fresh center as the latest dialog.
        center.dismiss();

        openEntry(activity, "Account Manager");
        // Each check follows its own tap, so nextStarted returns the activity that tap started.
        assertEquals(WAAccountActivity.class.getName(), nextStarted());
        openEntry(activity, "Customer Service");
        assertEquals(HostActivity.class.getName(), nextStarted());
        openEntry(activity, "Delete Account");
        assertEquals(WAAccountDeletionActivity.class.getName(), nextStarted());
        openEntry(activity, "User Center");
        // User Center opens a dialog in place of an activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserNoticeDialog);
    }

    @Test
    public void userCenterNoticeShowsTheIdsToCopyAndNeedsALogin() throws Exception {
        Activity activity = startGame();
        Answers<WAShortUrlResult> outcome = new Answers<>();
        WAUserProxy.showUserCenterNoticeUI(activity, outcome);
        // Without a login the notice reports the -202 error right away, with no idle needed.
        assertEquals("error -202 Not login yet", outcome.last());

        logIn(activity, GUEST);
        WAUserProxy.showUserCenterNoticeUI(activity, outcome);
        Dialog notice = ShadowDialog.getLatestDialog();
        // The ids are read only once the content block is visible.
        waitUntil(() -> notice.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        String userId = WASdkProperties.getInstance().getUserId();
        String code = text(notice, R.id.tv_character_id);
        assertEquals(userId, text(notice, R.id.tv_uid));
        assertEquals(WASdkProperties.getInstance().getClientId(), text(notice, R.id.tv_client_id));
        // The character id has no fixed expected value; it only has to appear in the content text.
        assertTrue(text(notice, R.id.tv_content).contains(code));

        notice.findViewById(R.id.btn_copy_uid).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(userId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        notice.findViewById(R.id.ibtn_close).performClick();
        // Closing reports cancel through the same Answers object, so last now shows cancel, not
        // the earlier error.
        assertEquals("cancel", outcome.last());
    }

    @Test
    public void passInfoAndGuideForAPlayerWithoutPass() throws Exception {
        Activity activity = startGame();
        Answers<WAPassPlatformInfo> info = new Answers<>();
        WAUserProxy.getPassInfo(info);
        // Pass info reports a different not-login error than the notice: code 400 rather than
        // -202.
        assertEquals("error 400 user not login", info.last());

        logIn(activity, GUEST);
        WAUserProxy.getPassInfo(info);
        waitUntil(() -> "success 200".equals(info.last()));
        // The guest has pass status 0; the guide below then shows the text for players without a
        // pass.
        assertEquals(0, info.data.getPassStatus());

        Answers<Void> shown = new Answers<>();
        WAUserProxy.showPassUserGuide(activity, shown);
        waitUntil(() -> shown.last() != null);
        assertEquals("success 200", shown.last());
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals("Player Pass", text(guide, R.id.wa_sdk_tv_title));
        assertEquals(activity.getString(R.string.wa_sdk_not_pass_user_support), text(guide, R.id.wa_sdk_tv_content));
        // The copy link button starts the support host activity and closes the guide.
        guide.findViewById(R.id.wa_sdk_btn_copy_link).performClick();
        assertEquals(HostActivity.class.getName(), nextStarted());
        assertFalse(guide.isShowing());
    }

    /** Opens the customer center and taps its entry with the given title. */
    private static void openEntry(Activity activity, String title) {
        // Reopened for every entry because tapping one closes the center, as asserted at the end.
        WAUserProxy.showCustomerCenter(activity, null, null);
        idle();
        Dialog center = ShadowDialog.getLatestDialog();
        item(center, title).performClick();
        idle();
        assertFalse(center.isShowing());
    }

    private static ViewGroup item(Dialog center, String title) {
        for (int id : ITEMS) {
            ViewGroup item = center.findViewById(id);
            // contentEquals compares the CharSequence text directly, so a styled title still
            // matches.
            if (item.getVisibility() == View.VISIBLE && title.contentEquals(((TextView) item.getChildAt(1)).getText())) {
                return item;
            }
        }
        // A title that is missing or hidden fails the test and names that title.
        throw new AssertionError("no entry " + title);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String nextStarted() {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the starts in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }
}
