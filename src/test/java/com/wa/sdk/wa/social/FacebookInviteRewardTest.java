/*
 * Runs three Facebook invite calls for a logged-in guest through WASocialProxy. Each call answers
 * into an Answers holder, whose last() is compared with a status string such as "success 200". The
 * install reward succeeds with the no-inviter message, and the user id and GUEST login platform
 * are then checked to be unchanged. The invite record succeeds, and the event reward fails with
 * 400 because the user did not install from an invite.
 */
package com.wa.sdk.wa.social;

import static com.peldenia.ddtank.GameTestSupport.GUEST;
import static com.peldenia.ddtank.GameTestSupport.loggedIn;
import static com.peldenia.ddtank.GameTestSupport.settle;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.peldenia.ddtank.GameTestSupport.Answers;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.social.WASocialProxy;
import com.wa.sdk.wa.user.WASdkLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookInviteRewardTest {

    @Test
    public void facebookInviteInstallRecordAndEventRewardsForAGuestWhoStaysLoggedIn() throws Exception {
        Activity activity = loggedIn(GUEST);
        String guest = WASdkProperties.getInstance().getUserId();
        // the stand-in Facebook holds no game request for this user: nobody invited them
        Answers<WAResult> install = new Answers<>();
        WASocialProxy.inviteInstallReward(activity, "FACEBOOK", install);
        // Answers arrive asynchronously, so each check polls until last() is set.
        waitUntil(() -> install.last() != null);
        assertEquals("success 200", install.last());
        assertEquals("Nobody invite you!", install.data.getMessage());
        // its Facebook sign-in only made a token current
        settle();
        assertEquals(guest, WASdkProperties.getInstance().getUserId());
        assertEquals("GUEST", WASdkLogin.getInstance().getLoginSession().getLoginPlatform());

        Answers<WAResult> record = new Answers<>();
        WASocialProxy.createInviteRecord("FACEBOOK", "request-1", Arrays.asList("friend-1", "friend-2"), record);
        waitUntil(() -> record.last() != null);
        assertEquals("success 200", record.last());

        Answers<WAResult> event = new Answers<>();
        WASocialProxy.inviteEventReward("FACEBOOK", "ghw_level_achieved", event);
        waitUntil(() -> event.last() != null);
        // The status string also carries the server's message after the code.
        assertEquals("error 400 not installed from an invite", event.last());
    }
}
