/*
 * Checks both sharing entry points of the game: the five-string form and the SDKSharingVO form.
 * Each must show an alert whose message is exactly the link passed in. Only _link is set on the
 * value object, and the other fields are left at their defaults.
 */
package com.wa.sdk.wa.social;

import static com.peldenia.ddtank.GameTestSupport.game;
import static com.peldenia.ddtank.GameTestSupport.idle;
import static com.peldenia.ddtank.GameTestSupport.startGame;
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
        startGame();
        game().sharing("https://game.example/event", "name", "caption", "description", "picture");
        // The alert is shown through the main looper, so it only exists after idle().
        idle();
        assertEquals("https://game.example/event", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        SDKSharingVO sharing = new SDKSharingVO();
        sharing._link = "https://game.example/news";
        game().sharing(sharing);
        idle();
        assertEquals("https://game.example/news", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
