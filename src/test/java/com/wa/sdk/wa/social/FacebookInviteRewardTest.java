package com.wa.sdk.wa.social;

import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.social.WASocialProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookInviteRewardTest {

    @Test
    public void facebookInviteRecordInstallAndEventRewards() throws Exception {
        GameSession session = GameSession.start().loginAndEnterGame(2);
        GameSession.Outcome<WAResult> record = new GameSession.Outcome<>();
        WASocialProxy.createInviteRecord("FACEBOOK", "request-1", Arrays.asList("friend-1", "friend-2"), record);
        waitUntil(() -> record.text != null);
        assertEquals("success 200", record.text);

        // the stand-in Facebook holds no game request for this user: nobody invited them
        GameSession.Outcome<WAResult> install = new GameSession.Outcome<>();
        WASocialProxy.inviteInstallReward(session.activity, "FACEBOOK", install);
        waitUntil(() -> install.text != null);
        assertEquals("success 200", install.text);
        assertEquals("Nobody invite you!", install.data.getMessage());

        GameSession.Outcome<WAResult> event = new GameSession.Outcome<>();
        WASocialProxy.inviteEventReward("FACEBOOK", "ghw_level_achieved", event);
        waitUntil(() -> event.text != null);
        assertEquals("error 400 not installed from an invite", event.text);
    }
}
