/*
 * Shares an invite link for a logged-in guest and checks that it goes out through the system
 * chooser, with text starting with the invite message and a onelink address. Picking an app is
 * simulated by sending every IntentSender found in the chooser's extras. After that, the share
 * callback reports success 200 and the friends count is 0.
 */
package com.wa.sdk.wa.social;

import static com.peldenia.ddtank.GameTestSupport.GUEST;
import static com.peldenia.ddtank.GameTestSupport.loggedIn;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.peldenia.ddtank.GameTestSupport.Answers;
import com.wa.sdk.social.WASocialProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteLinkShareTest {

    @Test
    public void inviteLinkGoesThroughTheSystemChooserAndInviteesAreCounted() throws Exception {
        Activity activity = loggedIn(GUEST);
        Answers<Void> share = new Answers<>();
        WASocialProxy.shareInviteLink(activity, 2, share);
        // The chooser is started asynchronously, so the test polls for it before reading it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text sits in the intent wrapped inside the chooser's EXTRA_INTENT.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Come and play with me! https://app.onelink.me/invite?"));
        // the user picks an app: the system tells the chooser's sender
        for (String key : chooser.getExtras().keySet()) {
            if (chooser.getExtras().get(key) instanceof IntentSender) {
                ((IntentSender) chooser.getExtras().get(key)).sendIntent(activity, 0, new Intent(), null, null);
            }
        }
        waitUntil(() -> share.last() != null);
        assertEquals("success 200", share.last());

        Answers<Integer> count = new Answers<>();
        WASocialProxy.getShareFriendsCount(count);
        waitUntil(() -> count.last() != null);
        assertEquals("success 200", count.last());
        // The guest's friends count reads 0 right after the share.
        assertEquals(0, (int) count.data);
    }
}
