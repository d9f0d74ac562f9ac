package com.wa.sdk.wa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.wa.social.GameSession;
import com.wa.sdk.wa.user.deletion.ui.WAAccountDeletionActivity;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import net.aihelp.ui.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomerCenterTest {

    private static final int[] ITEMS = {R.id.wa_sdk_btn_1, R.id.wa_sdk_btn_2, R.id.wa_sdk_btn_3,
            R.id.wa_sdk_btn_4, R.id.wa_sdk_btn_5, R.id.wa_sdk_btn_6};

    /** Opens the customer center and taps its entry with the given title. */
    private static void openEntry(Activity activity, String title) {
        WAUserProxy.showCustomerCenter(activity, null, null);
        GameSession.idle();
        Dialog center = ShadowDialog.getLatestDialog();
        item(center, title).performClick();
        GameSession.idle();
        assertFalse(center.isShowing());
    }

    private static ViewGroup item(Dialog center, String title) {
        for (int id : ITEMS) {
            ViewGroup item = center.findViewById(id);
            if (item.getVisibility() == View.VISIBLE && title.contentEquals(((TextView) item.getChildAt(1)).getText())) {
                return item;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void customerCenterShowsTheEnabledEntriesAndEachOpensItsPage() throws Exception {
        GameSession session = GameSession.start().loginAndEnterGame(0);
        WAUserProxy.showCustomerCenter(session.activity, null, null);
        GameSession.idle();
        Dialog center = ShadowDialog.getLatestDialog();
        List<String> titles = new ArrayList<>();
        for (int id : ITEMS) {
            View item = center.findViewById(id);
            if (item.getVisibility() == View.VISIBLE) {
                titles.add(((TextView) ((ViewGroup) item).getChildAt(1)).getText().toString());
            }
        }
        // no consent law applies here, so no data consent entry
        assertEquals(Arrays.asList("Account Manager", "Customer Service", "User Center", "Delete Account"), titles);
        // support's greeting is unread
        assertEquals("RedDot", item(center, "Customer Service").getChildAt(2).getTag());
        center.dismiss();

        openEntry(session.activity, "Account Manager");
        assertEquals(WAAccountActivity.class.getName(), nextStarted());
        openEntry(session.activity, "Customer Service");
        assertEquals(HostActivity.class.getName(), nextStarted());
        openEntry(session.activity, "Delete Account");
        assertEquals(WAAccountDeletionActivity.class.getName(), nextStarted());
        openEntry(session.activity, "User Center");
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserNoticeDialog);
    }
}
