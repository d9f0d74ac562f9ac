package com.wa.sdk.wa.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.sdk.common.SDKSharingVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameSharingTest {

    @Test
    public void sharingFromTheGameShowsTheLinkInBothForms() throws Exception {
        GameSession session = GameSession.start();
        session.game().sharing("https://ddtank.local/event", "name", "caption", "description", "picture");
        GameSession.idle();
        assertEquals("https://ddtank.local/event", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        SDKSharingVO sharing = new SDKSharingVO();
        sharing._link = "https://ddtank.local/news";
        session.game().sharing(sharing);
        GameSession.idle();
        assertEquals("https://ddtank.local/news", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
